/*
 * A single worker thread runs submitted database tasks one at a time, in submission order.
 */
package garneRio.EduYunClient.support.db.dbdata;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 数据库读写线程：缓存数据的数据库操作都按顺序在这一个线程里执行
 */
public class DBThread {
    public static final ExecutorService SEXEC = Executors.newSingleThreadExecutor();
}
