// Stand-in for the KS3 (Kingsoft cloud storage) SDK's client configuration: the default one.
package com.ksyun.ks3.services;

public class Ks3ClientConfiguration {

    public static Ks3ClientConfiguration getDefaultConfiguration() {
        return new Ks3ClientConfiguration();
    }
}
