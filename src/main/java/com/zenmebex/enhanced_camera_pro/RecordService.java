package com.zenmebex.enhanced_camera_pro;

/**
 * Only names the logger of VideoRecords; it has no members.
 */
public class RecordService {
}
