// Stand-in for the Baidu cloud storage SDK (com.baidu.inf.iis.bcs.model.Empty): the result of a
// call that has nothing to return (see BaiduBCS, a local object store).
package com.baidu.inf.iis.bcs.model;

/**
 * No result.
 */
public class Empty {
}
