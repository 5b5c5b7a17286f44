/*
 * Branding colour settings for the camera screens: a set of string key constants plus mutable
 * static ARGB colour values used as defaults. Both sets hold thirteen members, and each key has a
 * field of matching name. Because the values are public static and non-final, any write changes
 * the colour seen by every later reader in the process.
 */
package com.lanlazo.misnap.misnapworkflow_UX2_ingo;

public class BrandingConfiguration {
    /**
     * Keys are fixed strings; only the colour values below can change at run time.
     */
    public static final String MISNAP_FLASH_TEXT_ENABLED_COLOR = "camera_flash_text_enabled_color";
    public static final String MISNAP_FLASH_TEXT_DISABLED_COLOR = "camera_flash_text_disabled_color";
    public static final String MISNAP_FLASH_BUTTON_ENABLED_COLOR = "camera_flash_button_enabled_color";
    public static final String MISNAP_FLASH_BUTTON_DISABLED_COLOR = "camera_flash_button_disabled_color";
    public static final String MISNAP_HINT_TEXT_COLOR = "camera_hint_text_color";
    public static final String MISNAP_CANCEL_BUTTON_COLOR = "camera_cancel_button_color";
    public static final String MISNAP_CANCEL_TEXT_COLOR = "camera_cancel_text_color";
    public static final String MISNAP_NAV_TEXT_COLOR = "camera_nav_text_color";
    public static final String MISNAP_DETECTED_CHECK_OUTLINE = "camera_detected_check_outline";
    public static final String MISNAP_TUTORIAL_BACKGROUND_COLOR = "camera_tutorial_background_color";
    public static final String MISNAP_TUTORIAL_BUTTON_TEXT_COLOR = "camera_tutorial_button_text_color";
    public static final String MISNAP_TUTORIAL_BUTTON_BACKGROUND_COLOR = "camera_tutorial_button_background_color";
    public static final String MISNAP_TUTORIAL_INSTRUCTION_TEXT_COLOR = "camera_tutorial_instruction_text_color";

    /**
     * Values are packed ARGB ints with alpha 0xff, fully opaque; e.g. 0xff128c44 splits into red
     * 0x12 = 18, green 0x8c = 140, blue 0x44 = 68.
     */
    public static int misnapFlashTextEnabledColor = 0xff128c44;
    public static int misnapFlashTextDisabledColor = 0xffa9a9a9;
    public static int misnapFlashButtonEnabledColor = 0xff128c44;
    public static int misnapFlashButtonDisabledColor = 0xffa9a9a9;
    public static int misnapHintTextColor = 0xff000000;
    public static int misnapCancelButtonColor = 0xff007aff;
    public static int misnapCancelTextColor = 0xff007aff;
    public static int misnapNavTextColor = 0xff000000;
    public static int misnapDetectedCheckOutline = 0xff128c44;
    /**
     * Unlike the other values, this one is a near-white background colour.
     */
    public static int misnapTutorialBackgroundColor = 0xfffafdfb;
    public static int misnapTutorialButtonTextColor = 0xffffffff;
    public static int misnapTutorialButtonBackgroundColor = 0xff128c44;
    public static int misnapTutorialInstructionTextColor = 0xff000000;

}
