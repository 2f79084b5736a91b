/*
 * Holds one Tag Manager ContainerHolder in a static field for the whole process;
 * setContainerHolder replaces it, and the private constructor stops instances.
 */
package net.dravafen.papertrell.analytics;

import com.google.android.gms.tagmanager.ContainerHolder;

/**
 * Keeps the Tag Manager container last loaded, for the whole process.
 */
public class ContainerHolderSingleton {

    private static ContainerHolder containerHolder;

    private ContainerHolderSingleton() {
    }

    public static void setContainerHolder(ContainerHolder holder) {
        containerHolder = holder;
    }
}
