/*
 * Search callbacks for start, cancel and clear, choosing a type by index, picking or long-pressing
 * a result, and route results given as a list of point lists.
 */
package com.dorbetor.ui.uiinterface;

import com.dorbetor.bean.AnnotationTemplate;
import com.dorbetor.bean.MarkPoint;

import java.util.ArrayList;

public interface OnSearchListener {
    public void onSearchCancel();
    public void onSearchTypeSelected(int index);
    public void onSearchResultSelected(AnnotationTemplate annotationTemplate);
    public void onSearchResults(final ArrayList<ArrayList<MarkPoint>> routeList);
    public void onSearchClear();
    public void onSearchItemLongClick(AnnotationTemplate annotationTemplate);
    public void onSearchStart();
   }
