/*
 * Stand-in for JavaFX 8's javafx.scene.control.SeparatorBuilder, which JavaFX 9 removed. Only the
 * members that WLSController calls are here.
 */
package javafx.scene.control;

import javafx.geometry.Orientation;
import javafx.scene.effect.Effect;

public class SeparatorBuilder {

    private Orientation orientation = Orientation.HORIZONTAL;
    private double scaleY = 1d;
    private Effect effect;

    public static SeparatorBuilder create() {
        return new SeparatorBuilder();
    }

    public SeparatorBuilder orientation(Orientation orientation) {
        this.orientation = orientation;
        return this;
    }

    public SeparatorBuilder scaleY(double scaleY) {
        this.scaleY = scaleY;
        return this;
    }

    public SeparatorBuilder effect(Effect effect) {
        this.effect = effect;
        return this;
    }

    /**
     * Makes a new Separator from the values set so far.
     */
    public Separator build() {
        Separator separator = new Separator(orientation);
        separator.setScaleY(scaleY);
        separator.setEffect(effect);
        return separator;
    }
}
