/*
 * Creates the tables of a fixed set of bean classes in one SQLite file. Each CREATE TABLE IF NOT
 * EXISTS statement is generated from the class's annotations by baseDAOImpl.createSql. Subclasses
 * pass their own file name and class list through the protected constructor.
 */
package garneRio.EduYunClient.support.db.dbdata;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import garneRio.EduYunClient.db.module.ModuleEntity;
import garneRio.EduYunClient.db.module.ModuleStudentEntity;
import garneRio.EduYunClient.model.WeiXinUserInfoEntity;
import garneRio.EduYunClient.support.db.base.baseDAOImpl;
import garneRio.EduYunClient.support.db.dbdata.group.base.BaseClass;
import garneRio.EduYunClient.support.db.dbdata.init.DataInit;
import garneRio.EduYunClient.support.db.dbdata.person.ChildClassData;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;

/**
 * The app's shared database: creates the table of every bean that its DAOs keep here.
 */
public class BaseDBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "EduYunClient.db";
    private static final int DB_VERSION = 1;
    /**
     * Classes of the default database; each gets a table built from its db_column fields.
     */
    static final Class<?>[] TABLES = {ModuleEntity.class, ModuleStudentEntity.class, BaseClass.class,
            PersonData.class, ChildClassData.class, DataInit.class, WeiXinUserInfoEntity.class};

    private final Class<?>[] tables;

    public BaseDBHelper(Context context) {
        this(context, DB_NAME, TABLES);
    }

    /** A database of that name holding those beans' tables. */
    protected BaseDBHelper(Context context, String name, Class<?>[] tables) {
        // Only the application context is kept, so the helper does not hold on to the screen that
        // created it.
        super(context.getApplicationContext(), name, null, DB_VERSION);
        this.tables = tables;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (Class<?> table : tables)
            db.execSQL(baseDAOImpl.createSql(table));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No table is dropped or altered: an upgrade only creates the tables that do not exist
        // yet.
        onCreate(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // Re-running creation on each writable open adds tables for newly listed classes without a
        // version change; a read-only open cannot create them.
        if (!db.isReadOnly())
            onCreate(db);
    }
}
