// Stand-in for Google Tag Manager (com.google.android.gms.tagmanager.Container): the container id and
// the bytes of the default container it was loaded from; the app reads nothing from it.
package com.google.android.gms.tagmanager;

public class Container {

    private final String containerId;
    private final byte[] content;

    Container(String containerId, byte[] content) {
        this.containerId = containerId;
        this.content = content;
    }

    @Override
    public String toString() {
        return "Container{" + containerId + ", " + content.length + " bytes}";
    }
}
