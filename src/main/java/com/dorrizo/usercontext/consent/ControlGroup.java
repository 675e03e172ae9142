package com.dorrizo.usercontext.consent;

import java.util.List;

/** The child rows under one privacy control. */
final class ControlGroup {
    private List<ControlRow> rows;

    List<ControlRow> getRows() {
        return rows;
    }

    void setRows(List<ControlRow> rows) {
        this.rows = rows;
    }
}
