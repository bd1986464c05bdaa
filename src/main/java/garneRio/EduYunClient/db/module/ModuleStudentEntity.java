package garneRio.EduYunClient.db.module;

import garneRio.EduYunClient.support.db.base.db_table;

/**
 * A module of a student's home grid, kept in its own table.
 */
@db_table(name = "ModuleStudentEntity")
public class ModuleStudentEntity extends ModuleEntity {
}
