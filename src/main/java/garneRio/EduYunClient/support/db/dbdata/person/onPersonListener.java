/*
 * Callback for profile lookups; a cache hit or a failure passes a null personEx.
 */
package garneRio.EduYunClient.support.db.dbdata.person;

/**
 * 个人资料的结果：关系（个人资料在其PersonData中）与扩展资料，失败时为null
 */
public interface onPersonListener {
    void result(RelationData relationData, PersonEx personEx);
}
