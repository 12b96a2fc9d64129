/*
 * Bundles an Application and a Context in two public, reassignable fields that the constructor
 * sets without any null check.
 */
package app.exercise;

import android.app.Application;
import android.content.Context;

/**
 * Carries the application that PaletteCallback uses to open ExerciseDb. TAG prefixes its error
 * text.
 */
public class PaletteContext {

    public static final String TAG = "w";

    public Application application;
    public Context context;

    public PaletteContext(Application application, Context context) {
        this.application = application;
        this.context = context;
    }
}
