/*
 * Stand-in for JavaFX 8's javafx.scene.control.TextFieldBuilder, which JavaFX 9 removed. Only the
 * members that WLSController calls are here.
 */
package javafx.scene.control;

public class TextFieldBuilder {

    private String text;
    private boolean editable = true;

    public static TextFieldBuilder create() {
        return new TextFieldBuilder();
    }

    public TextFieldBuilder text(String text) {
        this.text = text;
        return this;
    }

    public TextFieldBuilder editable(boolean editable) {
        this.editable = editable;
        return this;
    }

    /**
     * Makes a new TextField from the values set so far.
     */
    public TextField build() {
        TextField textField = new TextField(text);
        textField.setEditable(editable);
        return textField;
    }
}
