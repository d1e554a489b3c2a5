// Stands in for a storage upload task: its state code, its error and the app it belongs to.
package com.google.firebase.storage;

public class b0_2 {
    public final Ref l = new Ref();
    public final int q;
    public final Exception r;

    public b0_2(appcore.AppInstance app, int state, Exception error) {
        l.b.a = app;
        q = state;
        r = error;
    }

    public static class Ref {
        public final Store b = new Store();
    }

    public static class Store {
        public appcore.AppInstance a;
    }
}
