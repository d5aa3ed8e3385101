// Stand-in for the host platform: the import's log, keeping each row message for reading.
package kd.hr.impt.common.dto;

import java.util.ArrayList;
import java.util.List;

public class ImportLog {
    private final List<String> rowLogs = new ArrayList<>();

    public void writeRowLog(String sheetName, int startIndex, int endIndex, String message) {
        rowLogs.add(sheetName + "[" + startIndex + "-" + endIndex + "]: " + message);
    }

    public List<String> getRowLogs() {
        return rowLogs;
    }
}
