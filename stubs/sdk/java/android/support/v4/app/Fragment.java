package android.support.v4.app;

import android.os.Bundle;

/**
 * arouter-compiler 1.5.2 calls getTypeElement("android.support.v4.app.Fragment").asType() (NPE if absent) and
 * arouter-api tests instanceof it. Never instantiated: AndroidX fragments are not subclasses, so ARouter won't
 * set route extras as arguments on them (a Jetified arouter-api would).
 */
public class Fragment {
    public void setArguments(Bundle args) {}
}
