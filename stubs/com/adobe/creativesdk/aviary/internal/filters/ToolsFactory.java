// Stand-in for the Adobe Creative SDK's ToolsFactory: the editor's tool names.
package com.adobe.creativesdk.aviary.internal.filters;

public class ToolsFactory {
    public enum Tools {
        ENHANCE, EFFECTS, FOCUS, BLUR, VIGNETTE, SHARPNESS, BLEMISH, SPLASH, DRAW, ADJUST,
        ORIENTATION, PERSPECTIVE, CROP, TEXT, REDEYE, WHITEN
    }
}
