package meltator.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Map;

import org.junit.jupiter.api.Test;

class CommandsTest {

    @Test
    void parseResultsKeysNestedListsByIndexAndKeepsTheFirstValue() throws Exception {
        Map result = new ServerCommand(null, null).parseResults(
                "{\"body\":{\"items\":[{\"name\":\"b\",\"ports\":[9,8]},\"a\",[true]]},\"messages\":[\"m\"]}");

        assertEquals("{items={0={name=b, ports={0=9, 1=8}}, 1=a, 2={0=true}}}", result.toString());
        assertNull(new ServerCommand(null, null).parseResults("{}"));
    }
}
