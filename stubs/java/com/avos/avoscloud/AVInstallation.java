// Stand-in for LeanCloud's AVInstallation: this device's one installation, kept in memory.
package com.avos.avoscloud;

import java.util.UUID;

public class AVInstallation extends AVObject {
    private static final AVInstallation CURRENT = new AVInstallation();

    private final String installationId = UUID.randomUUID().toString();

    private AVInstallation() {
        super("_Installation");
    }

    public static AVInstallation getCurrentInstallation() {
        return CURRENT;
    }

    public String getInstallationId() {
        return installationId;
    }
}
