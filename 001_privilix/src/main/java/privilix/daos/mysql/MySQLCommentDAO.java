/*
 * Stores and loads comments attached to a user budget in a MySQL comments table. Reads map rows
 * into Comment objects through one combined populator built from the data source and the user
 * handler. Single-comment insert, update and delete each run their own UpdateQuery against the
 * data source, while addComments updates all of a budget's comments through a caller's
 * TransactionHandler. addComment writes the generated id back into the comment, so later
 * updateComment and deleteComment calls, which match on that id, can find the row.
 */
package privilix.daos.mysql;

import privilix.beans.Comment;
import privilix.beans.UserBudget;
import privilix.daos.interfaces.CommentDAO;
import privilix.populators.CommentPopulator;
import privilix.populators.CommentResultSetPopulator;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

import javax.sql.DataSource;

import se.norrotra.hierarchy.core.daos.BaseDAO;
import se.norrotra.hierarchy.core.handlers.UserHandler;
import se.norrotra.hierarchy.core.populators.UserTypePopulator;
import se.norrotra.standardutils.dao.TransactionHandler;
import se.norrotra.standardutils.dao.querys.ArrayListQuery;
import se.norrotra.standardutils.dao.querys.IntegerKeyCollector;
import se.norrotra.standardutils.dao.querys.ObjectQuery;
import se.norrotra.standardutils.dao.querys.UpdateQuery;

public class MySQLCommentDAO extends BaseDAO implements CommentDAO {
    public static final String TABLE_COMMENTS = "comments";

    public static final String COLUMN_FK_USER_BUDGET = "fk_user_budget";
    public static final String COLUMN_POSTER = "poster";

    public static final String COLUMN_EDITOR = "editor";

    public static final String COLUMN_MESSAGE = "message";

    public static final String COLUMN_ID = "id";

    public static final String COLUMN_ADDED = "added";

    public static final String COLUMN_UPDATED = "updated";

    /**
     * Combines a CommentPopulator and a UserTypePopulator, both built from the constructor
     * arguments, into the row mapper used by every read in this class.
     */
    private final CommentResultSetPopulator populator;

    public MySQLCommentDAO(DataSource dataSource, UserHandler userHandler) {
        super(dataSource);
        populator = new CommentResultSetPopulator(Comment.class, new CommentPopulator(dataSource, userHandler),
                new UserTypePopulator(userHandler, true));
    }

    @Override
    public Comment getComment(Integer id) throws SQLException {
        String sql = "SELECT * FROM " + TABLE_COMMENTS + " WHERE " + COLUMN_ID + " =?";
        Connection connection = null;
        connection = dataSource.getConnection();
        ObjectQuery<Comment> query = new ObjectQuery<>(connection, true, sql, populator);

        query.setInt(1, id);

        return query.executeQuery();
    }

    @Override
    public Collection<Comment> getComments(Connection connection, UserBudget budget) throws SQLException {
        String sql = "SELECT * FROM " + TABLE_COMMENTS + " WHERE " + COLUMN_FK_USER_BUDGET + " = ?";

        // The query runs on a connection from the data source in place of the argument. A null
        // result is returned as an empty list.
        connection = dataSource.getConnection();
        ArrayListQuery<Comment> query = new ArrayListQuery<>(connection, true, sql, populator);

        query.setInt(1, budget.getId());

        ArrayList<Comment> comments = query.executeQuery();

        return comments == null ? new ArrayList<>() : comments;
    }

    @Override
    public void addComments(TransactionHandler transactionHandler, UserBudget budget) throws SQLException {
        // Updates only rows that already exist, matched by comment id. A comment whose id has no
        // row changes nothing, and no rows are inserted.
        String sql = "UPDATE " + TABLE_COMMENTS + " SET " + COLUMN_MESSAGE + "=?," + COLUMN_EDITOR + "=?," +
                COLUMN_UPDATED + "=? WHERE " + COLUMN_ID + "=?";
        for (Comment comment : budget.getComments()) {
            UpdateQuery query = transactionHandler.getUpdateQuery(sql);

            query.setString(1, comment.getMessage());
            // A comment with no editor stores SQL NULL in the editor column instead of a user id.
            if (comment.getEditor() == null) {
                query.setObject(2, null);
            } else {
                query.setInt(2, comment.getEditor().getUserID());
            }
            query.setTimestamp(3, comment.getUpdated());
            query.setInt(4, comment.getCommentID());

            query.executeUpdate();
        }
    }

    @Override
    public void addComment(Comment comment) throws SQLException {
        // The leading null lets the database assign the id, and the last two columns are left
        // null. The four parameters follow the table's column order: user budget, poster, message,
        // added.
        String sql = "INSERT INTO " + TABLE_COMMENTS + " VALUES (null,?,?,?,?,null,null)";

        UpdateQuery query = new UpdateQuery(dataSource, true, sql);

        query.setInt(1, comment.getBudgetID()); // Budget FK
        query.setInt(2, comment.getPoster().getUserID()); // Poster FK
        query.setString(3, comment.getMessage());
        query.setTimestamp(4, comment.getAdded());

        // Receives the integer key generated by the insert, which is then stored on the comment.
        IntegerKeyCollector keyCollector = new IntegerKeyCollector();

        query.executeUpdate(keyCollector);

        comment.setCommentID(keyCollector.getKeyValue());
    }

    @Override
    public void updateComment(Comment comment) throws SQLException {
        String sql = "UPDATE " + TABLE_COMMENTS + " SET " +
                COLUMN_ADDED + "=?," +
                COLUMN_MESSAGE + "=?," +
                COLUMN_EDITOR + "=?," +
                COLUMN_UPDATED + "=?" +
                " WHERE " + COLUMN_ID + "=?";

        UpdateQuery query = new UpdateQuery(dataSource, true, sql);
        query.setTimestamp(1, comment.getAdded());
        query.setString(2, comment.getMessage());
        // Unlike addComments, this has no null check, so the comment must have an editor set
        // before this call. The added timestamp is rewritten as well.
        query.setInt(3, comment.getEditor().getUserID());
        query.setTimestamp(4, comment.getUpdated());
        query.setInt(5, comment.getCommentID());

        query.executeUpdate();
    }

    @Override
    public void deleteComment(Comment comment) throws SQLException {
        // Only the comment id is used to match the row.
        UpdateQuery query = new UpdateQuery(dataSource, true, "DELETE FROM " + TABLE_COMMENTS + " WHERE " + COLUMN_ID + " = ?");

        query.setInt(1, comment.getCommentID());

        query.executeUpdate();
    }
}
