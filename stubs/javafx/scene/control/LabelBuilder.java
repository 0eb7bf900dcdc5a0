/*
 * Stand-in for JavaFX 8's javafx.scene.control.LabelBuilder, which JavaFX 9 removed. Only the
 * members that WLSController calls are here.
 */
package javafx.scene.control;

public class LabelBuilder {

    private String text;
    private String style;

    public static LabelBuilder create() {
        return new LabelBuilder();
    }

    public LabelBuilder text(String text) {
        this.text = text;
        return this;
    }

    public LabelBuilder style(String style) {
        this.style = style;
        return this;
    }

    /**
     * Makes a new Label from the values set so far.
     */
    public Label build() {
        Label label = new Label(text);
        label.setStyle(style);
        return label;
    }
}
