/*
 * Holds a version string and a download address as public fields, both printed by toString.
 */
package com.example.ottweb.net.response;

public class VersionInfoResponse {

    public String version;
    public String downloadURL;

    @Override
    public String toString() {
        return "VersionInfoResponse{" +
                "version='" + version + '\'' +
                ", downloadURL='" + downloadURL + '\'' +
                '}';
    }
}
