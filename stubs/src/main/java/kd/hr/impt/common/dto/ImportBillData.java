// Stand-in for the host platform: one bill's rows of an import sheet.
package kd.hr.impt.common.dto;

import com.alibaba.fastjson.JSONObject;

public class ImportBillData {
    private String mainEntityId;
    private String sheetName;
    private int startIndex;
    private int endIndex;
    /**
     * The row's values keyed by the main entity id; a reference is a JSON object such as
     * {"number": "..."} or {"id": 1}.
     */
    private JSONObject data;

    public ImportBillData(String mainEntityId, String sheetName, int startIndex, int endIndex, JSONObject data) {
        this.mainEntityId = mainEntityId;
        this.sheetName = sheetName;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.data = data;
    }

    public String getMainEntityId() {
        return mainEntityId;
    }

    public String getSheetName() {
        return sheetName;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public JSONObject getData() {
        return data;
    }
}
