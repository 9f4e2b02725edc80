/*
 * Groups a grid's row labels, column headers and cells; cell starts as an empty list, while row
 * and col start null.
 */
package com.dorbetor.bean.dorbetor;

import java.util.ArrayList;
import java.util.List;

public class TheateRepertoireInfo {
    public List<String> row;
    public List<WZCellTopInfo> col;
    public ArrayList<TheateRepertoireCellInfo> cell = new ArrayList<>();

}
