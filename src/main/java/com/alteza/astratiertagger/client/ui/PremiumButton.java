/*
 * A class_4185 that overrides method_48579 to paint its own flat box: a filled rectangle, a
 * one-pixel border made of four strips, and the message text, with colours switched by the hover
 * state.
 */
package com.alteza.astratiertagger.client.ui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;

@Environment(EnvType.CLIENT)
public class PremiumButton extends class_4185 {

    public PremiumButton(int x, int y, int width, int height, class_2561 message, class_4185.class_4241 onPress) {
        super(x, y, width, height, message, onPress, field_40754);
    }

    @Override
    protected void method_48579(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        if (!this.field_22764) return;

        boolean hovered = this.method_25367();
        // Colours carry alpha in the top byte, so the hovered fill (0xDD) is more opaque than the
        // idle one (0xAA).
        int bgColor = hovered ? 0xDD3C1B54 : 0xAA111115;
        int borderColor = hovered ? 0xFFD372F2 : 0x44888888;

        guiGraphics.method_25294(this.method_46426(), this.method_46427(), this.method_46426() + this.field_22758, this.method_46427() + this.field_22759, bgColor);

        int x = this.method_46426();
        int y = this.method_46427();
        int w = this.field_22758;
        int h = this.field_22759;

        // Top, bottom, left and right strips, each one pixel thick inside the box, drawn over the
        // fill.
        guiGraphics.method_25294(x, y, x + w, y + 1, borderColor);
        guiGraphics.method_25294(x, y + h - 1, x + w, y + h, borderColor);
        guiGraphics.method_25294(x, y, x + 1, y + h, borderColor);
        guiGraphics.method_25294(x + w - 1, y, x + w, y + h, borderColor);

        int textColor = hovered ? 0xFFFFFF : 0xDDDDDD;
        // The text y offset is (h - 8) / 2, so a 20-high button puts it 6 below the top.
        guiGraphics.method_27534(
            class_310.method_1551().field_1772,
            this.method_25369(),
            x + w / 2,
            y + (h - 8) / 2,
            textColor
        );
    }
}
