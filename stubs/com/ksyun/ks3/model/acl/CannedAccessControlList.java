// Stand-in for the KS3 (Kingsoft cloud storage) SDK's canned ACLs; the stand-in server keeps every upload readable.
package com.ksyun.ks3.model.acl;

public enum CannedAccessControlList {
    Private, PublicRead, PublicReadWrite
}
