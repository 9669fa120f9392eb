package com.zenmebex.enhanced_camera_pro;

public class RecordFile implements Comparable {
	private String fileName;

	public RecordFile(String fileName) {
		this.fileName = fileName;
	}
	
    /**
     * Compares the first 14 characters as a number: -1 when this name is smaller, 1 when larger. A
     * short or non-numeric name is compared by the whole names, so the order stays consistent.
     */
    public int compareByTimestamp(RecordFile other) {
    	int rc = 0;
    	try {
			Long a = Long.valueOf(this.getFileName().substring(0, 14));
			Long b = Long.valueOf(other.getFileName().substring(0, 14));
			if (b > a){
      		  rc = -1;
			} else if (b.equals(a)){
				rc = 0;
			}else {
				rc = 1;
			}
		} catch (Exception e) {
			rc = this.getFileName().compareTo(other.getFileName());
		}
    	
       return rc;
    }

	public String getFileName() {
		return fileName;
	}

	@Override
	public int compareTo(Object arg0) {
		return this.compareByTimestamp((RecordFile) arg0);
	}
}
