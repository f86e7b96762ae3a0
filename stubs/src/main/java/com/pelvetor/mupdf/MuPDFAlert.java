package com.pelvetor.mupdf;

/** Stand-in for MuPDF's document JavaScript alert (part of the MuPDF library, not in this build). */
public class MuPDFAlert {

    public enum ButtonGroupType { Ok, OkCancel, YesNo, YesNoCancel }

    public enum ButtonPressed { None, Ok, Cancel, No, Yes }

    public String title;
    public String message;
    public ButtonGroupType buttonGroupType;
    public ButtonPressed buttonPressed;
}
