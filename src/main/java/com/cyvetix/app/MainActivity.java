package com.cyvetix.app;

import android.os.Bundle;

import app.dispatch.TunerPlugin;

import messaging.EngineMessenger;

/** The activity Android starts: it makes the engine's messenger and registers the tuner plugin on it. */
public final class MainActivity extends androidx.fragment.app.FragmentActivity {
    /** The messenger the Dart side talks to the plugin through. */
    public EngineMessenger messenger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messenger = new EngineMessenger();
        new TunerPlugin(this, messenger);
    }
}
