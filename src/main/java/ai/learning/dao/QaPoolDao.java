/*
 * Stores question–answer pairs and the index rows that describe them in relational tables, reached
 * through connections opened by name from dbPool. Each write method turns off auto-commit on one
 * connection, runs a sequence of private single-statement helpers that each prepare, run and close
 * their own statement, and then commits. This makes the pair row and its uid, tree, class and file
 * index rows change together. Read methods join an index table to the pair table on qid and group
 * the rows into maps keyed by (qid, category_instance_id). The uid and tree reads also include
 * rows of category 0 alongside the requested category.
 */
package ai.learning.dao;

import ai.dao.Conn;
import ai.dao.IConn;
import ai.index.BaseIndex;
import ai.index.unindex.impl.UniNode;
import ai.learning.pojo.QaPair;
import ai.learning.pojo.QaUidFilter;
import ai.utils.StrUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

public class QaPoolDao {
    /**
     * Connection name passed to every Conn this class opens; the table-name fields below are
     * concatenated straight into the SQL text.
     */
    protected static String dbPool = "aipool";
    protected static String QA_TABLE = "ai_pool_qa";
    protected static String QA_TYPE_TABLE = "ai_pool_qa_type";
    protected static String ZINDEX_TABLE = "ai_zindex_qa";
    protected static String TINDEX_TABLE = "ai_tindex_qa";
    protected static String CINDEX_TABLE = "ai_cindex_qa";
    protected static String FINDEX_TABLE = "ai_findex_qa";
    /**
     * Matches a token made of a dollar sign, N or S, one or more digits and a closing dollar sign,
     * such as "$N12$" or "$S3$", anywhere in a string.
     */
    private static final Pattern PLACEHOLDER_PATTERN = Pattern.compile("\\$(N|S)\\d+\\$");

    /**
     * Number of placeholders in each IN list of the batched getQaUids; with 8, a list of 20 ids is
     * sent as 3 queries.
     */
    protected int batchSize = 8;

    /**
     * Upserts a pair keyed by question text, cid and, when classId is given, class. If
     * getQuestionId finds a qid, the answer and type are overwritten and the uid and tree index
     * rows replaced; otherwise a new pair row and fresh index rows are inserted. Returns true only
     * after commit; any SQLException rolls the whole transaction back and yields false.
     */
    public boolean addQaPair(String question, Collection<Integer> qids,
                             String answer, Collection<Integer> aids,
                             Map<Integer, Double> tree,
                             int cid, String classId, Integer typeId, String filename) {

        boolean result = false;
        IConn conn = new Conn(dbPool);

        try {
            conn.setAutoCommit(false);
            int qid = getQuestionId(question, cid, classId, conn);
            // A null type is stored as 1; only types 2 and 3 get a file index row below.
            if(typeId == null) typeId = 1;
            if (qid > 0) {

                // The question matched, so only the answer and type change here.
                updatePoolQa(qid, answer, typeId, conn);
                // Delete-then-insert per type: uids from qids are stored with type 0 and uids from
                // aids with type 1, so stale uids of either kind do not survive.
                deleteQaZindex(qid, 0, conn);
                for (int uid : qids)
                    addQaZindex(qid, uid, 0, conn);
                deleteQaZindex(qid, 1, conn);
                for (int uid : aids)
                    addQaZindex(qid, uid, 1, conn);
                // The tree is replaced the same way, one row per map entry carrying its weight.
                deleteQaTindex(qid, conn);
                for (Entry<Integer, Double> entry : tree.entrySet()) {
                    addQaTindex(qid, entry.getKey(), entry
                            .getValue(), conn);
                }

                // When classId is non-null, the lookup joined on class_id = classId, so a class
                // row for this qid already exists and an update is enough.
                if (classId != null)
                    updateQaCindex(qid, classId, conn);
                // The && chain runs the update first and inserts only when the update changed 0
                // rows, giving an upsert on the file index.
                if(filename!=null && (typeId==2 || typeId==3) && updateQaFindex(qid, filename, conn) == 0)
                    addQaFindex(qid, filename, conn);
            }
            else {
                // New qid comes from the generated key of the insert; every index row below hangs
                // off it.
                qid = addPoolQa(question, answer, cid, typeId, conn);

                for (int uid : qids)
                    addQaZindex(qid, uid, 0, conn);
                for (int uid : aids)
                    addQaZindex(qid, uid, 1, conn);
                for (Entry<Integer, Double> entry : tree.entrySet()) {
                    addQaTindex(qid, entry.getKey(), entry
                            .getValue(), conn);
                }

                if (classId != null)
                    addQaCindex(qid, classId, conn);
                if(filename!=null && (typeId==2 || typeId==3))
                    addQaFindex(qid, filename, conn);
            }
            // Commit only after every step succeeded, so a failure part-way leaves the earlier
            // statements undone by the rollback.
            conn.commit();
            result = true;
        } catch (SQLException e) {
            e.printStackTrace();
            try {
                conn.rollback();
            } catch (SQLException e1) {
                System.out.println("Failed to rollback");
                e1.printStackTrace();
            }

        } finally {
            conn.close();
        }
        return result;
    }

    /**
     * Same as addQaPair but for a known qid: question, answer and type are all overwritten, and
     * the class and file index rows are upserted by update-then-insert. Returns true after commit,
     * false after rollback.
     */
    public boolean updateQaPair(int qid,
                                String question, Collection<Integer> qids,
                                String answer, Collection<Integer> aids,
                                Map<Integer, Double> tree,
                                int cid, String classId, Integer typeId, String filename) {

        boolean result = false;
        IConn conn = new Conn(dbPool);

        try {
            conn.setAutoCommit(false);
            if(typeId == null) typeId = 1;
            updatePoolQa(qid, question, answer, typeId, conn);
            deleteQaZindex(qid, 0, conn);
            for (int uid : qids)
                addQaZindex(qid, uid, 0, conn);
            deleteQaZindex(qid, 1, conn);
            for (int uid : aids)
                addQaZindex(qid, uid, 1, conn);
            deleteQaTindex(qid, conn);
            for (Entry<Integer, Double> entry : tree.entrySet()) {
                addQaTindex(qid, entry.getKey(), entry
                        .getValue(), conn);
            }
            // Update returns the affected row count; 0 means this qid has no class row yet, so one
            // is inserted.
            if (classId != null && updateQaCindex(qid, classId, conn) == 0)
                addQaCindex(qid, classId, conn);
            if(filename!=null && (typeId==2 || typeId==3) && updateQaFindex(qid, filename, conn) == 0)
                addQaFindex(qid, filename, conn);
            conn.commit();
            result = true;
        } catch (SQLException e) {
            e.printStackTrace();
            try {
                conn.rollback();
            } catch (SQLException e1) {
                System.out.println("Failed to rollback");
                e1.printStackTrace();
            }
        } finally {
            conn.close();
        }
        return result;
    }

    /**
     * Returns the qid of a pair with this exact question and category, additionally requiring a
     * matching class row when classId is non-null, or -1 when none matches. The value is read from
     * column 1 of "select *", so this relies on qid being the first column of QA_TABLE. Closes its
     * statement and result set but leaves the caller's connection open.
     */
    private int getQuestionId(String question, int cid, String classId, IConn conn) throws SQLException {
        int qid = -1;
        PreparedStatement statement = null;
        ResultSet rs = null;
        String sql;

        if (classId == null) {
            sql = "select * from " + QA_TABLE + " WHERE question = ? and category_instance_id = ? limit 1";
            statement = conn.prepareStatement(sql);
            statement.setString(1, question);
            statement.setInt(2, cid);
        } else {
            sql = "select * from " + QA_TABLE + " as A" + " inner join " + CINDEX_TABLE + " as B" + " on A.qid = B.qid " +
                    " WHERE question = ? and category_instance_id = ? and class_id = ? limit 1";
            statement = conn.prepareStatement(sql);
            statement.setString(1, question);
            statement.setInt(2, cid);
            statement.setString(3, classId);
        }

        rs = statement.executeQuery();
        while (rs.next()) {
            qid = rs.getInt(1);
        }
        BaseIndex.closeConnection(rs, statement);
        return qid;
    }

    /**
     * Inserts a pair row and asks the driver for the generated "qid" key. Throws when a row was
     * inserted but no key came back, and returns -1 when no row was inserted. cid and type are
     * unboxed by setInt, so both must be non-null.
     */
    private int addPoolQa(String question, String answer, Integer cid, Integer type, IConn conn) throws SQLException {
        int qid = -1;
        PreparedStatement statement = null;
        String sql = "insert into " + QA_TABLE + "(question, answer, category_instance_id, type_id) values(?, ?, ?, ?)";
        String[] generatedColumns = { "qid" };
        statement = conn.prepareStatement(sql, generatedColumns);
        statement.setString(1, question);
        statement.setString(2, answer);
        statement.setInt(3, cid);
        statement.setInt(4, type);
        boolean flag = statement.executeUpdate() > 0;
        if (flag)
            try (ResultSet generatedKeys = statement.getGeneratedKeys()) {
                if (generatedKeys.next()) {
                    qid = generatedKeys.getInt(1);
                }
                else {
                    throw new SQLException("Insert qa failed, no qid obtained.");
                }
            }
        statement.close();
        return qid;
    }

    /**
     * Overwrites question, answer and type of one pair; returns the affected row count, 0 when qid
     * does not exist.
     */
    private int updatePoolQa(int qid, String question, String answer, int type, IConn conn) throws SQLException {

        int result = -1;
        PreparedStatement statement = null;

        String sql = "update " + QA_TABLE + " set question = ?, answer = ?, type_id = ? where qid = ?";
        statement = conn.prepareStatement(sql);
        statement.setString(1, question);
        statement.setString(2, answer);
        statement.setInt(3, type);
        statement.setInt(4, qid);

        result = statement.executeUpdate();
        statement.close();
        return result;
    }

    /**
     * Overwrites only answer and type, leaving the question as stored.
     */
    private int updatePoolQa(int qid, String answer, Integer type, IConn conn) throws SQLException {

        int result = -1;
        PreparedStatement statement = null;

        String sql = "update " + QA_TABLE + " set answer = ?, type_id = ? where qid = ?";
        statement = conn.prepareStatement(sql);
        statement.setString(1, answer);
        statement.setInt(2, type);
        statement.setInt(3, qid);

        result = statement.executeUpdate();
        statement.close();
        return result;
    }

    /**
     * Returns the affected row count so callers can fall back to addQaCindex when it is 0.
     */
    private int updateQaCindex(int qid, String classId, IConn conn) throws SQLException {

        int result = -1;
        PreparedStatement statement = null;

        String sql = "update " + CINDEX_TABLE + " set class_id = ? where qid = ?";
        statement = conn.prepareStatement(sql);
        statement.setString(1, classId);
        statement.setInt(2, qid);

        result = statement.executeUpdate();
        statement.close();
        return result;

    }

    private int addQaCindex(int qid, String classId, IConn conn) throws SQLException {

        int result = -1;
        PreparedStatement statement = null;

        String sql = "insert into " + CINDEX_TABLE + "(qid, class_id) values(?, ?)";
        statement = conn.prepareStatement(sql);
        statement.setInt(1, qid);
        statement.setString(2, classId);

        result = statement.executeUpdate();
        statement.close();
        return result;

    }

    /**
     * Returns the affected row count so callers can fall back to addQaFindex when it is 0.
     */
    private int updateQaFindex(int qid, String filename, IConn conn) throws SQLException  {

        int result = -1;
        PreparedStatement statement = null;

        String sql = "update " + FINDEX_TABLE + " set filename = ? where qid = ?";
        statement = conn.prepareStatement(sql);
        statement.setString(1, filename);
        statement.setInt(2, qid);

        result = statement.executeUpdate();
        statement.close();
        return result;

    }

    private int addQaFindex(int qid, String filename, IConn conn) throws SQLException {

        int result = -1;
        PreparedStatement statement = null;

        String sql = "insert into " + FINDEX_TABLE + "(qid, filename) values(?, ?)";
        statement = conn.prepareStatement(sql);
        statement.setInt(1, qid);
        statement.setString(2, filename);

        result = statement.executeUpdate();
        statement.close();
        return result;

    }

    /**
     * Adds one (qid, uid, type) row; callers use type 0 and type 1 to keep the two uid lists of a
     * pair apart.
     */
    private int addQaZindex(int qid, int uid, int type, IConn conn) throws SQLException {

        int result = -1;
        PreparedStatement statement = null;

        String sql = "insert into " + ZINDEX_TABLE + "(qid, uid, type) values(?, ?, ?)";
        statement = conn.prepareStatement(sql);
        statement.setInt(1, qid);
        statement.setInt(2, uid);
        statement.setInt(3, type);

        result = statement.executeUpdate();
        statement.close();
        return result;

    }

    /**
     * Adds one weighted (qid, uid) row of the pair's tree.
     */
    private int addQaTindex(int qid, int uid, double weight, IConn conn) throws SQLException {

        int result = -1;
        PreparedStatement statement = null;

        String sql = "insert into " + TINDEX_TABLE + "(qid, uid, weight) values(?, ?, ?)";
        statement = conn.prepareStatement(sql);
        statement.setInt(1, qid);
        statement.setInt(2, uid);
        statement.setDouble(3, weight);

        result = statement.executeUpdate();
        statement.close();
        return result;

    }

    /**
     * Deletes only rows of the given type, so the other uid list of the same qid stays in place.
     */
    private int deleteQaZindex(int qid, int type, IConn conn) throws SQLException {
        int result = -1;
        PreparedStatement statement = null;

        String sql = "delete from " + ZINDEX_TABLE + " where qid = ? and type = ?";
        statement = conn.prepareStatement(sql);
        statement.setInt(1, qid);
        statement.setInt(2, type);

        result = statement.executeUpdate();
        statement.close();
        return result;

    }

    /**
     * Deletes every tree row of the qid.
     */
    private int deleteQaTindex(int qid, IConn conn) throws SQLException {

        int result = -1;
        PreparedStatement statement = null;

        String sql = "delete from " + TINDEX_TABLE + " where qid = ?";
        statement = conn.prepareStatement(sql);
        statement.setInt(1, qid);

        result = statement.executeUpdate();
        statement.close();
        return result;

    }

    /**
     * Loads uid sets for every pair in category cid or category 0. Type 0 or 1 keeps only index
     * rows of that type, and type 2 keeps both. Rows (5,10,3), (5,11,3) and (6,10,0) give
     * {(5,3):{10,11}, (6,0):{10}}, with repeated uids collapsed by the set. On SQLException it
     * prints the trace and returns what was collected so far.
     */
    public Map<Pair<Integer, Integer>, Set<Integer>> getQaUids(
            int type, int cid) {

        IConn conn = new Conn(dbPool);
        Map<Pair<Integer, Integer>, Set<Integer>> result = new HashMap<>();
        String sql = "SELECT A.qid, A.uid, B.category_instance_id FROM " + ZINDEX_TABLE + " " +
                "A inner join " + QA_TABLE + " B on A.qid = B.qid " +
                "where (B.category_instance_id = ? or B.category_instance_id = 0)";
        // type 2 means both question and answer uids
        if(type!=2)
            sql += " and A.type = ?";

        PreparedStatement statement = null;
        ResultSet rs = null;

        try {
            statement = conn.prepareStatement(sql);

            // The type parameter exists only when the type filter was appended, so it is bound at
            // index 2 only in that case.
            statement.setInt(1, cid);
            if(type!=2)
                statement.setInt(2, type);

            rs = statement.executeQuery();

            while (rs.next()) {
                int qid = rs.getInt(1);
                int uid = rs.getInt(2);
                int categoryId = rs.getInt(3);
                Pair<Integer, Integer> key = new ImmutablePair(qid, categoryId);
                if (!result.containsKey(key))
                    result.put(key, new HashSet<>());
                result.get(key).add(uid);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            conn.close();
        }

        return result;
    }

    /**
     * Returns both uid types, as type 2 in the method above.
     */
    public Map<Pair<Integer, Integer>, Set<Integer>> getQaUids(
            int cid) {
        return getQaUids(2, cid);
    }

    /**
     * True when str contains any set element as a substring; an empty set gives false.
     */
    private boolean containAnyInSet(String str, Set<String> set) {
        for (String word : set) {
            if (str.contains(word)) {
                return true;
            }
        }

        return false;
    }


    /**
     * Runs in two phases. Phase one finds the qids whose index rows contain any of the given uids,
     * optionally keeping only pairs whose question text passes qaUidFilter. Phase two loads every
     * index uid of those qids, grouped by (qid, category) as in the single-query overload. Both
     * phases send fixed-size IN lists of batchSize placeholders, so one prepared statement serves
     * every batch. Any SQLException is rethrown wrapped in IllegalStateException.
     */
    public Map<Pair<Integer, Integer>, Set<Integer>> getQaUids(int type,
                                                               int cid, Collection<Integer> uids, QaUidFilter qaUidFilter) {

        Map<Pair<Integer, Integer>, Set<Integer>> result = new HashMap<>();
        IConn conn = new Conn(dbPool);
        String sqlq = "SELECT distinct(A.qid), B.question FROM " + ZINDEX_TABLE + " A " +
                "inner join " + QA_TABLE + " B on " + "A.qid = B.qid " +
                "where (B.category_instance_id = ? or B.category_instance_id = 0)";
        if(type!=2)
            sqlq += " and A.type = ?";
        sqlq +=" and A.uid in (";
        for(int j = 0; j < batchSize-1; ++j)
            sqlq+="?, ";
        sqlq+="?)";

        String sqlu = "SELECT A.qid, A.uid, B.category_instance_id FROM " + ZINDEX_TABLE + " A " +
                "inner join " + QA_TABLE + " B on " + "A.qid = B.qid " +
                "where (B.category_instance_id = ? or B.category_instance_id = 0)";
        if(type!=2)
            sqlu += " and A.type = ?";
        sqlu +=" and A.qid in (";
        for(int j = 0; j < batchSize-1; ++j)
            sqlu+="?, ";
        sqlu+="?)";

        List<Integer> IDsq = new ArrayList<>(uids);
        List<Integer> IDsu = new ArrayList<>();
        // Ceiling division: 20 uids with batchSize 8 gives 19/8+1 = 3 batches. An empty collection
        // gives -1/8+1 = 1, because integer division truncates toward zero, so one query of
        // padding alone runs.
        int times = (IDsq.size() - 1)/batchSize + 1;
        PreparedStatement psq = null;
        PreparedStatement psu = null;
        ResultSet rs = null;

        try {
            psq = conn.prepareStatement(sqlq);
            int index = 0;
            for(int i = 0; i < times; ++i) {
                // shift is the parameter index of the last fixed value; the IN slots begin at
                // shift+1, after cid and, when present, type.
                int shift = 1;
                psq.setInt(shift, cid);
                if(type!=2) {
                    shift = 2;
                    psq.setInt(shift, type);
                }

                // unused slots of the last batch get negative ids that match nothing
                for(int j = shift; j < batchSize+shift; ++j){
                    // index keeps counting across batches: with 20 ids, type 2 and 8 slots, the
                    // third batch binds ids 16 to 19 in slots j=1 to 4 and pads slots j=5 to 8
                    // with -5 to -8.
                    psq.setInt(j+1, index < IDsq.size()?IDsq.get(index):-j);
                    ++index;
                }
                rs = psq.executeQuery();

                // A question must contain a word from the limit set. Unless the filter allows
                // placeholders, questions carrying a placeholder token are also dropped.
                if(qaUidFilter!=null) {
                    while (rs.next()) {
                        String question = rs.getString(2);
                        Set<String> questionLimitSet = qaUidFilter.getQuestionLimitSet();
                        if(qaUidFilter.getContainPlaceholder()) {
                            if(containAnyInSet(question, questionLimitSet)) IDsu.add(rs.getInt(1));
                        }
                        else {
                            if(containAnyInSet(question, questionLimitSet) && !containsPlaceholder(question))
                                IDsu.add(rs.getInt(1));
                        }

                    }
                } else {
                    while (rs.next()) {
                        // The same qid can be found in more than one batch and so appear more than
                        // once in IDsu; phase two then returns its rows again, but the uids land
                        // in a set.
                        IDsu.add(rs.getInt(1));
                    }
                }

                if(rs!=null) rs.close();

            }
            if(psq!=null) psq.close();

            psu = conn.prepareStatement(sqlu);
            // Batch count is recomputed for the qids found; if none were found, one query of
            // padding runs and adds nothing.
            times = (IDsu.size() - 1)/batchSize + 1;
            index = 0;
            for(int i = 0; i < times; ++i) {
                int shift = 1;
                psu.setInt(shift, cid);
                if(type!=2) {
                    shift = 2;
                    psu.setInt(shift, type);
                }

                for(int j = shift; j < batchSize+shift; ++j){
                    psu.setInt(j+1, index < IDsu.size()?IDsu.get(index):-j);
                    ++index;
                }
                rs = psu.executeQuery();

                while (rs.next()) {
                    int qid = rs.getInt(1);
                    int uid = rs.getInt(2);
                    int categoryId = rs.getInt(3);
                    Pair<Integer, Integer> key = new ImmutablePair(qid, categoryId);
                    if (!result.containsKey(key))
                        result.put(key, new HashSet<>());
                    result.get(key).add(uid);
                }

                if(rs!=null) rs.close();

            }
            if(psu!=null) psu.close();

        } catch (SQLException e) {
            throw new IllegalStateException(e);
        } finally {
            if(conn!=null) conn.close();
        }

        return result;
    }

    public Map<Pair<Integer, Integer>, Set<Integer>> getQaUids(
            int cid, Collection<Integer> uids, QaUidFilter qaUidFilter) {
        return getQaUids(2, cid, uids, qaUidFilter);
    }

    /**
     * Loads weighted trees for category cid plus category 0, as a map from (qid, category) to
     * uid→weight. A repeated uid under the same key keeps the weight of the last row read. On
     * SQLException it prints the trace and returns the partial map.
     */
    public Map<Pair<Integer, Integer>, Map<Integer, Double>> getQaTrees(int cid) {

        IConn conn = new Conn(dbPool);

        Map<Pair<Integer, Integer>, Map<Integer, Double>> result = new HashMap<>();

        String sql = "SELECT A.qid, A.uid, A.weight, B.category_instance_id FROM " + TINDEX_TABLE + " A " +
                "inner join " + QA_TABLE + " B on " + "A.qid = B.qid " +
                "where B.category_instance_id = ? or B.category_instance_id = 0";

        PreparedStatement statement = null;
        ResultSet rs = null;

        try {
            statement = conn.prepareStatement(sql);

            statement.setInt(1, cid);

            rs = statement.executeQuery();

            while (rs.next()) {
                int qid = rs.getInt(1);
                int uid = rs.getInt(2);
                double weight = rs.getDouble(3);
                int categoryId = rs.getInt(4);
                Pair<Integer, Integer> key = new ImmutablePair(qid, categoryId);
                if (!result.containsKey(key))
                    result.put(key, new HashMap<>());
                result.get(key).put(uid, weight);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            conn.close();
        }

        return result;
    }

    /**
     * Returns the stored answer, or null when the qid is absent or the query fails.
     */
    public String getAnswer(int qid) {

        IConn conn = new Conn(dbPool);
        String result = null;
        String sql = "SELECT answer FROM " + QA_TABLE + " WHERE qid = ?";

        PreparedStatement statement = null;
        ResultSet rs = null;

        try {
            statement = conn.prepareStatement(sql);
            statement.setInt(1, qid);

            rs = statement.executeQuery();
            while (rs.next())
                result = rs.getString(1);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            conn.close();
        }
        return result;
    }

    /**
     * Lists every (qid, uid) row of the uid index, of both types and with repeats kept, in the
     * order the database returns them.
     */
    public List<Pair<Integer, Integer>> getIndexPair(){
        IConn conn = new Conn(dbPool);
        List<Pair<Integer, Integer>> result = new ArrayList<>();
        PreparedStatement statement = null;
        ResultSet rs = null;
        String sql = "select qid, uid from " + ZINDEX_TABLE;
        try {
            statement = conn.prepareStatement(sql);
            rs = statement.executeQuery();
            while (rs.next()) {
                Pair<Integer, Integer> pair = new ImmutablePair(rs.getInt(1), rs.getInt(2));
                result.add(pair);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            BaseIndex.closeConnection(rs, statement, conn);
        }
        return result;
    }

    /**
     * Same as above but limited to the given qids; the IN list text is built by
     * StrUtil.joinSQLInStr and placed directly into the SQL, so a plain Statement is used.
     */
    public List<Pair<Integer, Integer>> getIndexPair(List<Integer> qidList){
        IConn conn = new Conn(dbPool);
        List<Pair<Integer, Integer>> result = new ArrayList<>();
        String qidListStr = StrUtil.joinSQLInStr(qidList);
        String sql = "select qid, uid from " + ZINDEX_TABLE + " where qid in ("+qidListStr+")";
        Statement statement = null;
        ResultSet rs = null;
        try {
            statement = conn.createStatement();
            rs = statement.executeQuery(sql);
            while (rs.next()) {
                Pair<Integer, Integer> pair = new ImmutablePair(rs.getInt(1), rs.getInt(2));
                result.add(pair);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            BaseIndex.closeConnection(rs, statement, conn);
        }
        return result;
    }

    /**
     * Collects qids having at least one index uid that is not among the uids returned by
     * UniNode.getAllUids; for example, pairs (4,7) and (4,9) with only 7 known give {4}.
     */
    public Set<Integer> getBrokenQid(){
        Set<Integer> qids = new HashSet<>();
        List<Pair<Integer, Integer>> indexPairs = getIndexPair();
        Set<Integer> allUids = new HashSet<>((new UniNode()).getAllUids());

        for(Pair<Integer, Integer> p: indexPairs){
            if(!allUids.contains(p.getRight()))
                qids.add(p.getLeft());
        }
        return qids;
    }

    /**
     * Returns (question, answer) for the qid, or null when absent or on failure.
     */
    public Pair<String, String> getQaPair(int qid) {

        IConn conn = new Conn(dbPool);
        Pair<String, String> result = null;
        String sql = "SELECT question, answer FROM " + QA_TABLE + " WHERE qid = ?";

        PreparedStatement statement = null;
        ResultSet rs = null;

        try {
            statement = conn.prepareStatement(sql);
            statement.setInt(1, qid);

            rs = statement.executeQuery();
            while (rs.next())
                result = new ImmutablePair(rs.getString(1), rs.getString(2));
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            BaseIndex.closeConnection(rs, statement, conn);
        }

        return result;
    }

    /**
     * Loads the full pair with its type name; the inner join means a pair whose type_id has no row
     * in the type table yields null.
     */
    public QaPair getQaPairVo(int qid) {

        IConn conn = new Conn(dbPool);
        QaPair result = null;
        String sql = "select qid, question, answer, category_instance_id, type_id, type from " + QA_TABLE + " A inner join " + QA_TYPE_TABLE + " B on A.type_id = B.id WHERE A.qid = ?";

        PreparedStatement statement = null;
        ResultSet rs = null;

        try {
            statement = conn.prepareStatement(sql);
            statement.setInt(1, qid);

            rs = statement.executeQuery();
            while (rs.next()) {
                result = new QaPair();
                result.setQid(rs.getInt(1));
                result.setQuestion(rs.getString(2));
                result.setAnswer(rs.getString(3));
                result.setCategoryId(rs.getInt(4));
                result.setTypeId(rs.getInt(5));
                result.setType(rs.getString(6));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            BaseIndex.closeConnection(rs, statement, conn);
        }

        return result;
    }

    /**
     * Deletes only the pair row; deleteQaPair removes the index rows alongside it.
     */
    private int deleteQaPairVo(int qid, IConn conn) throws SQLException {
        int result = -1;
        PreparedStatement statement = null;

        String sql = "delete from " + QA_TABLE + " where qid = ?";
        statement = conn.prepareStatement(sql);

        statement.setInt(1, qid);

        result = statement.executeUpdate();
        statement.close();
        return result;
    }

    /**
     * Opens a connection for the batch delete and closes it afterwards through BaseIndex.
     */
    public boolean deleteQaPair(List<Integer> qids) {
        IConn conn = new Conn(dbPool);
        boolean result = deleteQaPair(qids, conn);
        BaseIndex.closeConnection(conn);
        return result;
    }

    /**
     * Deletes all given pairs in one transaction on the caller's connection and returns true after
     * commit. On SQLException it prints the trace and returns false; a caller that passes its own
     * connection also keeps the choice of rollback and close.
     */
    public boolean deleteQaPair(List<Integer> qids, IConn conn)  {
        boolean result = false;
        try {
            conn.setAutoCommit(false);
            for(int qid : qids){
                deleteQaPair(qid, conn);
            }
            conn.commit();
            result = true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Removes the pair row and each kind of index row for the qid without committing. It throws on
     * failure so the surrounding transaction can stop there.
     */
    public void deleteQaPair(int qid, IConn conn) throws SQLException {
        deleteQaPairVo(qid, conn);
        deleteQaZindex(qid, 0, conn);
        deleteQaZindex(qid, 1, conn);
        deleteQaTindex(qid, conn);
        deleteQaIndex(CINDEX_TABLE, qid, conn);
        deleteQaIndex(FINDEX_TABLE, qid, conn);
    }

    /**
     * table is concatenated into the SQL text; the only values passed in here are the class and
     * file index table names.
     */
    private void deleteQaIndex(String table, int qid, IConn conn) throws SQLException {
        PreparedStatement statement = conn.prepareStatement("delete from " + table + " where qid = ?");
        statement.setInt(1, qid);
        statement.executeUpdate();
        statement.close();
    }

    /**
     * Counts pairs in one category, returning -1 when the query fails.
     */
    public int getQaPairCount(int cid, int pageNumber, int pageSize) {

        IConn conn = new Conn(dbPool);
        int result = -1;
        String sql = "SELECT count(*) FROM " + QA_TABLE + " WHERE category_instance_id = ?";

        PreparedStatement statement = null;
        ResultSet rs = null;
        try {
            statement = conn.prepareStatement(sql);
            statement.setInt(1, cid);

            rs = statement.executeQuery();
            while (rs.next())
                result = rs.getInt(1);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            BaseIndex.closeConnection(rs, statement, conn);
        }
        return result;
    }

    /**
     * Pages through one category newest qid first; pageNumber starts at 1, so page 3 of size 20
     * skips 40 rows and returns rows 41 to 60.
     */
    public List<QaPair> getQaPairList(int cid, int pageNumber, int pageSize) {

        IConn conn = new Conn(dbPool);
        List<QaPair> result = new ArrayList<QaPair>();
        String sql = "SELECT qid, question, answer, category_instance_id FROM " + QA_TABLE + " WHERE category_instance_id = ? order by qid desc limit ?,?";

        PreparedStatement statement = null;
        ResultSet rs = null;

        try {

            statement = conn.prepareStatement(sql);
            statement.setInt(1, cid);
            // The offset becomes negative for a pageNumber of 0 or less.
            statement.setInt(2, (pageNumber - 1) * pageSize);
            statement.setInt(3, pageSize);

            rs = statement.executeQuery();
            while (rs.next()) {
                QaPair qaPair = new QaPair();
                qaPair.setQid(rs.getInt(1));
                qaPair.setQuestion(rs.getString(2));
                qaPair.setAnswer(rs.getString(3));
                qaPair.setCategoryId(rs.getInt(4));
                result.add(qaPair);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            BaseIndex.closeConnection(rs, statement, conn);
        }
        return result;
    }

    /**
     * Counts all pairs, returning -1 when the query fails.
     */
    public int getQaPairCount() {

        IConn conn = new Conn(dbPool);
        int result = -1;
        String sql = "SELECT count(*) FROM " + QA_TABLE;

        PreparedStatement statement = null;
        ResultSet rs = null;
        try {
            statement = conn.prepareStatement(sql);
            rs = statement.executeQuery();
            while (rs.next())
                result = rs.getInt(1);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            BaseIndex.closeConnection(rs, statement, conn);
        }
        return result;
    }

    /**
     * Pages through all pairs with the same offset rule; without ORDER BY the row order is
     * whatever the database returns.
     */
    public List<QaPair> getQaPairList(int pageNumber, int pageSize) {

        IConn conn = new Conn(dbPool);
        List<QaPair> result = new ArrayList<QaPair>();
        String sql = "SELECT qid, question, answer, category_instance_id FROM "
                + QA_TABLE + " limit ?,?";

        PreparedStatement statement = null;
        ResultSet rs = null;

        try {

            statement = conn.prepareStatement(sql);
            statement.setInt(1, (pageNumber - 1) * pageSize);
            statement.setInt(2, pageSize);

            rs = statement.executeQuery();
            while (rs.next()) {
                QaPair qaPair = new QaPair();
                qaPair.setQid(rs.getInt(1));
                qaPair.setQuestion(rs.getString(2));
                qaPair.setAnswer(rs.getString(3));
                qaPair.setCategoryId(rs.getInt(4));
                result.add(qaPair);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            BaseIndex.closeConnection(rs, statement, conn);
        }
        return result;
    }

    /**
     * Replaces both uid lists and the tree of an existing pair in one transaction, leaving the
     * pair row and its class and file rows as they are. Returns true after commit and false after
     * rollback.
     */
    public boolean updataQaIndex(int qid,
                                 Collection<Integer> qUids,
                                 Collection<Integer> aUids,
                                 Map<Integer, Double> tree) {
        boolean result = false;
        IConn conn = new Conn(dbPool);

        try {
            conn.setAutoCommit(false);
            deleteQaZindex(qid, 0, conn);
            deleteQaZindex(qid, 1, conn);
            for (int uid : qUids)
                addQaZindex(qid, uid, 0, conn);
            for (int uid : aUids)
                addQaZindex(qid, uid, 1, conn);
            deleteQaTindex(qid, conn);
            for (Entry<Integer, Double> entry : tree.entrySet()) {
                addQaTindex(qid, entry.getKey(), entry.getValue(), conn);
            }
            conn.commit();
            result = true;
        } catch (SQLException e) {
            e.printStackTrace();
            try {
                conn.rollback();
            } catch (SQLException e1) {
                System.out.println("Failed to rollback");
                e1.printStackTrace();
            }

        } finally {
            conn.close();
        }
        return result;
    }

    /**
     * Lists the qids of one category using the caller's connection, closing only its own statement
     * and result set. On SQLException it prints the trace and returns the rows read so far.
     */
    public List<Integer> getQidList(int categoryInstanceId, IConn conn) {
        List<Integer> result = new ArrayList();
        String sql = "SELECT qid FROM " + QA_TABLE + " WHERE category_instance_id = ?";

        PreparedStatement statement = null;
        ResultSet rs = null;

        try {
            statement = conn.prepareStatement(sql);
            statement.setInt(1, categoryInstanceId);

            rs = statement.executeQuery();
            while (rs.next())
                result.add(rs.getInt(1));
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            BaseIndex.closeConnection(rs, statement);
        }
        return result;
    }

    /**
     * find() looks anywhere in the string, so "What is $N1$ plus 2" contains a placeholder; a null
     * input throws NullPointerException from the matcher.
     */
    public boolean containsPlaceholder(String input) {
        Matcher matcher = PLACEHOLDER_PATTERN.matcher(input);
        return matcher.find();
    }

}
