// Stand-in for the UCloud UFile SDK's multipart upload state: the upload id, block size, bucket, key and the parts' ETags.
package cn.ucloud.ufilesdk;

import java.util.Map;
import java.util.TreeMap;

public class UFilePart {

    private String mUploadId;
    private long mBlkSize;
    private String mBucket;
    private String mKey;
    private Map<Integer, String> mEtags;

    public String getUploadId() {
        return mUploadId;
    }

    public void setUploadId(String uploadId) {
        mUploadId = uploadId;
    }

    public long getBlkSize() {
        return mBlkSize;
    }

    public void setBlkSize(long blkSize) {
        mBlkSize = blkSize;
    }

    public void setBucket(String bucket) {
        mBucket = bucket;
    }

    public void setKey(String key) {
        mKey = key;
    }

    /** Starts an empty ETag list. */
    public void setEtags() {
        mEtags = new TreeMap<>();
    }

    public synchronized void addEtag(int partNumber, String etag) {
        mEtags.put(partNumber, etag);
    }

    /** The ETags in part order, comma separated. */
    public synchronized String getEtags() {
        StringBuilder sb = new StringBuilder();
        for (String etag : mEtags.values()) {
            if (sb.length() > 0) sb.append(',');
            sb.append(etag);
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return "UFilePart{uploadId=" + mUploadId + ", blkSize=" + mBlkSize + ", bucket=" + mBucket + ", key=" + mKey + "}";
    }
}
