// Stand-in for the Baidu cloud storage SDK (com.baidu.inf.iis.bcs.model.ObjectListing): one page
// of a bucket listing made by the local object store (see BaiduBCS).
package com.baidu.inf.iis.bcs.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The objects of one listing page, in name order.
 */
public class ObjectListing {
	private List<ObjectSummary> objectSummaries = new ArrayList<ObjectSummary>();

	public List<ObjectSummary> getObjectSummaries() {
		return objectSummaries;
	}
}
