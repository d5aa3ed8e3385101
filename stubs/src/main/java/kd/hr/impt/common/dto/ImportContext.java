// Stand-in for the host platform: what the import knows about the running import.
package kd.hr.impt.common.dto;

public class ImportContext {
    private final String tplNumber;

    public ImportContext(String tplNumber) {
        this.tplNumber = tplNumber;
    }

    /**
     * Number of the import template in use.
     */
    public String getTplNumber() {
        return tplNumber;
    }
}
