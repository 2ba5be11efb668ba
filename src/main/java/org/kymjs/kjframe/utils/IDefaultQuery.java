/*
 * Contract with one method for an object that runs its query when called.
 */
package org.kymjs.kjframe.utils;

/**
 * 查询接口
 */
public interface IDefaultQuery {
    public void query();
}
