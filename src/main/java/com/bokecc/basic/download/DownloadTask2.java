package com.bokecc.basic.download;

/**
 * A download record: where the file comes from and goes, what it is, and how far it got. Two
 * tasks are equal when their urls are, which is how the manager and the databases find them.
 */
public class DownloadTask2 {
    private String url;
    private DownloadState state;
    private String filePath;
    private String fileName;
    private String title;
    private String type;
    private String fileId;
    private String teamName;
    private String videoVid;
    private String videoUrl;
    private String videoUserKey;
    private String videoSetId;
    private String definition;
    private String createTime;
    private long downloadedSize;
    private long totalSize;
    private int progress;
    private int speed;
    public int selectState;
    public int selected;

    public DownloadTask2() {
    }

    public DownloadTask2(String url, String filePath, String fileName, String title, String type,
                         String fileId, String teamName) {
        this.url = url;
        this.filePath = filePath;
        this.fileName = fileName;
        this.title = title;
        this.type = type;
        this.fileId = fileId;
        this.teamName = teamName;
    }

    public DownloadTask2(String url, String filePath, String fileName, String title, String type,
                         String videoVid, String videoUrl, String videoUserKey, String videoSetId,
                         String definition, String createTime) {
        this.url = url;
        this.filePath = filePath;
        this.fileName = fileName;
        this.title = title;
        this.type = type;
        this.videoVid = videoVid;
        this.videoUrl = videoUrl;
        this.videoUserKey = videoUserKey;
        this.videoSetId = videoSetId;
        this.definition = definition;
        this.createTime = createTime;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public DownloadState getState() {
        return state;
    }

    public void setState(DownloadState state) {
        this.state = state;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getDownPath() {
        return state == DownloadState.FINISHED ? filePath + "/" + fileName : null;
    }

    public String getUnDownPath() {
        return state == DownloadState.FINISHED ? null : filePath + "/" + fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public String getVideoVid() {
        return videoVid;
    }

    public void setVideoVid(String videoVid) {
        this.videoVid = videoVid;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoUserKey() {
        return videoUserKey;
    }

    public void setVideoUserKey(String videoUserKey) {
        this.videoUserKey = videoUserKey;
    }

    public String getVideoSetId() {
        return videoSetId;
    }

    public void setVideoSetId(String videoSetId) {
        this.videoSetId = videoSetId;
    }

    public String getDefinition() {
        return definition;
    }

    public void setDefinition(String definition) {
        this.definition = definition;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DownloadTask2)) {
            return false;
        }
        String other = ((DownloadTask2) o).url;
        return url == null ? other == null : url.equals(other);
    }

    @Override
    public int hashCode() {
        return url == null ? 0 : url.hashCode();
    }
}
