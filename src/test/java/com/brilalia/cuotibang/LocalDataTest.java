/*
 * Tests the app's local database through its DAO classes under Robolectric. Each test starts from
 * AppTest's setup. The first four open the home screen and poll with waitFor, because saving,
 * importing and merging finish later. The rest write rows straight through the DAOs for a chosen
 * user id and check what the queries return. Rows are written as JSON in single quotes: rows and
 * topics turn that text into Gson lists, and ids flattens a topic list to its ids in order, so one
 * assertion checks both membership and order.
 */
package com.brilalia.cuotibang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;

import com.brilalia.cuotibang.DataManage.WrongtopicData;
import com.brilalia.cuotibang.activity.Home2Activity;
import com.brilalia.cuotibang.dao.BaseTableVersionManageDAO;
import com.brilalia.cuotibang.dao.ConformityKnowPointDAO;
import com.brilalia.cuotibang.dao.GradeInfoDAO;
import com.brilalia.cuotibang.dao.KnowPointInfoDao;
import com.brilalia.cuotibang.dao.SubjectInfoDAO;
import com.brilalia.cuotibang.dao.TeachingVersionDAO;
import com.brilalia.cuotibang.dao.WrongCauseDAO;
import com.brilalia.cuotibang.dao.WrongTopicInfo2DAO;
import com.brilalia.cuotibang.dao.WrongTopicInfoDAO;
import com.brilalia.cuotibang.dao.WrongTopicKnowDAO;
import com.brilalia.cuotibang.dao.WrongTopicReviewLogDAO;
import com.brilalia.cuotibang.entity.BaseTableVersionManage;
import com.brilalia.cuotibang.entity.ConformityKnowPoint;
import com.brilalia.cuotibang.entity.GradeInfo;
import com.brilalia.cuotibang.entity.StatisticsInfo;
import com.brilalia.cuotibang.entity.SubjectInfo;
import com.brilalia.cuotibang.entity.WrongCause;
import com.brilalia.cuotibang.entity.WrongTopicInfo;
import com.brilalia.cuotibang.entity.WrongTopicInfo2;
import com.brilalia.cuotibang.entity.WrongTopicKnowInfo;
import com.brilalia.cuotibang.entity.WrongTopicReviewLog;
import com.brilalia.cuotibang.entity.knowPointInfo;
import com.brilalia.cuotibang.server.StubServer;
import com.brilalia.cuotibang.util.Common;
import com.brilalia.cuotibang.util.UserInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Local data in cuotibang.db: a question stored and read back with its review log and knowledge
 * points, the base data assets imported 10 s after home opens, the server's newer grade table merged
 * on the next start; then the list, review and statistics rules the screens rest on.
 */
public class LocalDataTest extends AppTest {

    /**
     * The Robolectric application context, for preferences and for DAOs where no activity is
     * needed.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Swaps every single quote for a double quote, then parses, so {'a':1} is read as {"a":1}.
     * Because of the swap, no value in the text may hold an apostrophe of its own. The type passed
     * in decides the element class, for example one built from a TypeToken.
     */
    private static <T> List<T> rows(String json, Type type) {
        return new Gson().fromJson(json.replace('\'', '"'), type);
    }

    /**
     * The anonymous TypeToken subclass keeps List<WrongTopicInfo2> at run time, so Gson builds
     * WrongTopicInfo2 objects rather than maps.
     */
    private static List<WrongTopicInfo2> topics(String json) {
        return rows(json, new TypeToken<List<WrongTopicInfo2>>() {}.getType());
    }

    /**
     * Keeps the list's order, so comparing with Arrays.asList checks the sort as well as the
     * members.
     */
    private static List<String> ids(List<WrongTopicInfo2> list) {
        List<String> ids = new ArrayList<>();
        for (WrongTopicInfo2 t : list) ids.add(t.getWrongTopicId());
        return ids;
    }

    @Test
    public void questionIsStoredAndReadWithItsReviewLogAndPoints() {
        Home2Activity home = home();
        UserInfo user = UserInfo.getUserInfo(app);

        // Saved as AddSolutionActivity saves a new question, which then shows on the home list.
        WrongTopicInfo2 topic = new WrongTopicInfo2();
        // Each question gets a fresh generated id. Later steps key the review log and the point
        // links on it.
        topic.setWrongTopicId(Common.generateId());
        topic.setUserId(user.userId);
        // The subject id is the grade id plus "_math", so grade g7 gives g7_math, the same form
        // the older-install test expects.
        topic.setSubjectId(user.gradeid + "_math");
        topic.setSubjectName("数学");
        topic.setGradeId(user.gradeid);
        topic.setCreatedTime(System.currentTimeMillis());
        topic.setUpdatedTime(System.currentTimeMillis());
        // Status 1 is set so that this row is among those queryAllUploading returns at the end.
        topic.setWrongUpdataStatus(1);
        new WrongTopicInfo2DAO(home).save(topic);
        // The broadcast makes the home screen reload its list. The test then waits until the
        // not-mastered list holds this one card.
        home.sendBroadcast(new Intent("com.brilalia.cuotibang.ADD_WRONGTOPIC"));
        RecyclerView list = home.findViewById(R.id.rv_no_adept);
        waitFor("the card", () -> list.getAdapter().getItemCount() == 1);
        shot(home, "3-home-card");

        // A failed review and two knowledge points, as the detail screen stores them.
        WrongTopicReviewLog log = new WrongTopicReviewLog();
        log.setReviewId(Common.generateId());
        log.setWrongTopicId(topic.getWrongTopicId());
        log.setResult("false");
        log.setCreatedTime(System.currentTimeMillis());
        log.setUpdataStatus(1);
        log.setUserId(user.userId);
        new WrongTopicReviewLogDAO(home).save(log);
        List<WrongTopicKnowInfo> points = new ArrayList<>();
        for (String p : new String[] {"p1", "p2"}) {
            WrongTopicKnowInfo k = new WrongTopicKnowInfo();
            k.setPointId(p);
            k.setWrongTopicId(topic.getWrongTopicId());
            // The link key joins the question id and the point id, so question X and point p1 give
            // "Xp1".
            k.setWrongTopicIdpointId(topic.getWrongTopicId() + p);
            k.setUserId(user.userId);
            points.add(k);
        }
        WrongTopicKnowDAO knowDAO = new WrongTopicKnowDAO(home);
        knowDAO.delete(topic.getWrongTopicId());
        knowDAO.saveAll(points);

        List<List<WrongTopicInfo2>> got = new ArrayList<>();
        // The two query callbacks may arrive in either order. QueryNoAdeptFinish inserts at index
        // 0 and QueryAdeptFinish appends, so once both have come, got.get(0) is the not-mastered
        // list and got.get(1) the mastered one. In one order got goes [A] then [N, A]; in the
        // other it goes [N] then [N, A].
        WrongtopicData data = new WrongtopicData(home) {
            public void UpdataFinish() {}
            public void QueryAdeptFinish(List<WrongTopicInfo2> l) { got.add(l); }
            public void QueryNoAdeptFinish(List<WrongTopicInfo2> l) { got.add(0, l); }
            public void changeWrongStatusFinish() {}
            public void reviewUpdataFinish() {}
        };
        // The mastered query gets "" and the not-mastered query gets 数学. The new math question
        // must come back only in the not-mastered list, with its failed review attached.
        data.QueryAdeptTopicInfo("");
        data.QueryNoAdeptTopicInfo("数学");
        waitFor("both lists", () -> got.size() == 2);
        assertEquals(Arrays.asList(topic.getWrongTopicId()), ids(got.get(0)));
        assertEquals("false", got.get(0).get(0).getWrongTopicReviewLog().get(0).getResult());
        assertTrue(got.get(1).isEmpty());
        assertEquals(2, knowDAO.queryAll(topic.getWrongTopicId()).size());

        // All three wait for the upload.
        assertEquals(1, new WrongTopicInfo2DAO(home).queryAllUploading().size());
        // The review log is looked up by user, while knowDAO.queryAll() with no argument counts
        // every stored link.
        assertEquals(1, new WrongTopicReviewLogDAO(home).queryAll(user.userId).size());
        assertEquals(2, knowDAO.queryAll().size());
    }

    @Test
    public void baseDataAssetsAreImportedTenSecondsAfterHomeOpens() {
        Home2Activity home = home();
        // The UpdataBaseDB flag in user_info is false and there are no OTHER causes before the
        // import, so the later counts come from the import alone.
        SharedPreferences prefs = app.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        assertFalse(prefs.getBoolean("UpdataBaseDB", false));
        assertTrue(new WrongCauseDAO(home).queryAll("OTHER").isEmpty());

        // Ten seconds of time are passed, then the test waits for the flag to turn true.
        pass(10000);
        waitFor("the import", () -> prefs.getBoolean("UpdataBaseDB", false));
        shot(home, "3-home-imported");
        assertEquals(3, new WrongCauseDAO(home).queryAll("OTHER").size());
        assertEquals(2, new WrongCauseDAO(home).queryAll("MATH").size());
        // Every subject kind subject.txt uses has causes of its own; 物理 has a version with points.
        for (String kind : new String[] {"CHINESE", "ENGLISH", "PHYSICS"}) {
            assertEquals(kind, 2, new WrongCauseDAO(home).queryAll(kind).size());
        }
        // The g8 物理 teaching version is looked up first. Its id then keys the point query, which
        // must return 2 rows.
        String physics = new ConformityKnowPointDAO(home).queryVersionName("g8", "物理").get(0).getTeachingVersionId();
        assertEquals(2, new ConformityKnowPointDAO(home).queryPointRemark(physics).size());
        assertEquals(2, new TeachingVersionDAO(home).queryAll().size());
        assertEquals(11, new KnowPointInfoDao(home).findAll().size());
        List<String> versionNames = new ArrayList<>();
        for (ConformityKnowPoint v : new ConformityKnowPointDAO(home).queryVersionName("g7", "数学")) {
            versionNames.add(v.getTeachingVersionName());
        }
        assertTrue(versionNames.contains("人教版"));
        // The version table starts at grade version 1 and records the point table's name as
        // "point".
        BaseTableVersionManage versions = new BaseTableVersionManageDAO(home).queryAll();
        assertEquals(1, versions.getGradeVersionNum());
        assertEquals("point", versions.getPointTable());
    }

    @Test
    public void newerServerGradeTableIsMergedOnTheNextStart() {
        // The stub server reports grade table version 2, whose one row is the extra grade g17.
        StubServer.setTableVersion("grade", 2, "[{\"gradeId\":\"g17\",\"name\":\"高四\",\"sequence\":13}]");
        Home2Activity first = home();
        // The grade count as the first home screen finds it. The merge must add exactly one row to
        // it.
        int grades = new GradeInfoDAO(first).queryAll().size();
        pass(10000);
        waitFor("the import", () -> UserInfo.getUserInfo(app).isUpdataBaseDB);

        // A second Home2Activity stands for the next start of the app. Only then is the stored
        // grade version expected to reach 2.
        Home2Activity next = Robolectric.buildActivity(Home2Activity.class).setup().get();
        BaseTableVersionManageDAO versions = new BaseTableVersionManageDAO(next);
        waitFor("the merge", () -> versions.queryAll().getGradeVersionNum() == 2);
        List<GradeInfo> merged = new GradeInfoDAO(next).queryAll();
        assertEquals(grades + 1, merged.size());
        // The merged grade is last in the list, and the subject and point versions stay at 1, so
        // only the grade table changed.
        assertEquals("g17", merged.get(merged.size() - 1).getGradeId());
        assertEquals(1, versions.queryAll().getSubjectVersionNum());
        assertEquals(1, versions.queryAll().getPointVersionNum());
    }

    @Test
    public void olderInstallsQuestionsReachHomeUnderTheGradesSubjects() {
        // An older install, a guest of grade 初一 (no grade id yet), kept its subjects as SubjectEnum
        // names; 初一 has no 物理, so that one goes to the grade 未知.
        app.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().putString("visitorId", "old1")
                .putString("userId", "old1").putBoolean("isUploadGuestorInfo", true).putString("grade", "初一").commit();
        // These rows use the older WrongTopicInfo form, which holds the subject as an enum name
        // such as MATH, with no grade or subject id.
        List<WrongTopicInfo> older = rows("[{'id':'o1','userId':'old1','subject':'MATH','isNeedUpload':true},"
                + "{'id':'o2','userId':'old1','subject':'PHYSICS','isNeedUpload':true}]",
                new TypeToken<List<WrongTopicInfo>>() {}.getType());
        for (WrongTopicInfo row : older) {
            new WrongTopicInfoDAO(app).save(row);
        }
        Home2Activity home = home();
        RecyclerView list = home.findViewById(R.id.rv_no_adept);
        waitFor("both questions", () -> list.getAdapter().getItemCount() == 2);
        // Opening home must copy both into WrongTopicInfo2. o1 becomes g7_math 数学 初一, and o2
        // becomes g0_physics 物理 未知 because 初一 has no 物理.
        for (WrongTopicInfo2 t : new WrongTopicInfo2DAO(app).findAll()) {
            assertEquals(t.getWrongTopicId().equals("o1") ? "g7_math 数学 初一" : "g0_physics 物理 未知",
                    t.getSubjectId() + " " + t.getSubjectName() + " " + t.getGradeName());
        }
    }

    @Test
    public void notMasteredAndMasteredLists() {
        // The user id is set directly on the UserInfo object so the DAO queries filter by u1. Row
        // o of u2 must never appear.
        UserInfo.getUserInfo(app).userId = "u1";
        WrongTopicInfo2DAO dao = new WrongTopicInfo2DAO(app);
        dao.saveOrUpdataAll(topics("["
                + "{'wrongTopicId':'a','userId':'u1','subjectName':'数学','createdTime':100},"
                + "{'wrongTopicId':'b','userId':'u1','subjectName':'数学','createdTime':200},"
                + "{'wrongTopicId':'c','userId':'u1','subjectName':'英语','createdTime':300,'reviewCount':1},"
                + "{'wrongTopicId':'r','userId':'u1','subjectName':'数学','createdTime':50,'reviewCount':1,"
                + "'hasNewReply':'true','lastReplyTime':50},"
                + "{'wrongTopicId':'d','userId':'u1','subjectName':'数学','wrongStatus':'ADEPT','lastReviewTime':10},"
                + "{'wrongTopicId':'e','userId':'u1','subjectName':'英语','wrongStatus':'ADEPT','lastReviewTime':20},"
                + "{'wrongTopicId':'x','userId':'u1','subjectName':'数学','wrongDetele':1},"
                + "{'wrongTopicId':'o','userId':'u2','subjectName':'数学'}]"));

        // A new teacher reply first, then the questions never reviewed, newest first, then the rest.
        assertEquals(Arrays.asList("r", "b", "a", "c"), ids(dao.queryAllNoAdept()));
        // The subject filter goes by name, so c, filed under 英语, drops out and the order of the
        // rest is kept.
        assertEquals(Arrays.asList("r", "b", "a"), ids(dao.querySubjectIdNoAdept("数学")));
        // Mastered questions come most recently reviewed first: e at 20 before d at 10. The
        // deleted x appears only in queryAllDelete.
        assertEquals(Arrays.asList("e", "d"), ids(dao.queryAllAdept()));
        assertEquals(Arrays.asList("e"), ids(dao.querySubjectIdAdept("英语")));
        assertEquals(Arrays.asList("x"), ids(dao.queryAllDelete()));
    }

    @Test
    public void masteredQuestionDueLaterThanAWeekIsReviewedAgain() {
        UserInfo.getUserInfo(app).userId = "u1";
        // One day is 86,400,000 ms. The L keeps the product in long.
        long day = 24 * 60 * 60 * 1000L;
        long now = System.currentTimeMillis();
        WrongTopicInfo2DAO dao = new WrongTopicInfo2DAO(app);
        dao.saveOrUpdataAll(topics("["
                + "{'wrongTopicId':'late','userId':'u1','wrongStatus':'ADEPT','nextReviewTime':" + (now + 8 * day) + "},"
                + "{'wrongTopicId':'soon','userId':'u1','wrongStatus':'ADEPT','nextReviewTime':" + (now + 6 * day) + "},"
                + "{'wrongTopicId':'other','userId':'u2','wrongStatus':'ADEPT','nextReviewTime':" + (now + 8 * day) + "}]"));
        // late is due in 8 days, so it goes back to NOT_ADEPT. soon, due in 6, stays ADEPT. other
        // is also due in 8 but belongs to u2, so it is left as it was.
        dao.changeWrongStatus();
        assertEquals("NOT_ADEPT", dao.find("late").getWrongStatus());
        assertEquals("ADEPT", dao.find("soon").getWrongStatus());
        assertEquals("ADEPT", dao.find("other").getWrongStatus());
    }

    @Test
    public void statisticsCountTheUsersQuestionsPointsAndCauses() {
        UserInfo.getUserInfo(app).userId = "u1";
        // Subjects map ids m and e to names. The causes belong to the MATH subject type, and the
        // points carry the names the maps are keyed by.
        new SubjectInfoDAO(app).saveOrUpdataAll(rows("[{'subjectId':'m','name':'数学','remark':'MATH'},"
                + "{'subjectId':'e','name':'英语','remark':'ENGLISH'}]",
                new TypeToken<List<SubjectInfo>>() {}.getType()));
        new WrongCauseDAO(app).saveOrUpdataAll(rows("[{'wrongCauseId':'c1','name':'计算错误','subjectType':'MATH'},"
                + "{'wrongCauseId':'c2','name':'公式记错','subjectType':'MATH'}]",
                new TypeToken<List<WrongCause>>() {}.getType()));
        new KnowPointInfoDao(app).saveOrUpdataAll(rows("[{'pointId':'p1','remark':'有理数'},"
                + "{'pointId':'p2','remark':'一元一次方程'}]",
                new TypeToken<List<knowPointInfo>>() {}.getType()));
        new WrongTopicInfo2DAO(app).saveOrUpdataAll(topics("["
                + "{'wrongTopicId':'m1','userId':'u1','subjectId':'m','wrongCauseId':'c1'},"
                + "{'wrongTopicId':'m2','userId':'u1','subjectId':'m','wrongCauseId':'c1'},"
                + "{'wrongTopicId':'m3','userId':'u1','subjectId':'m','wrongCauseId':'c2'},"
                + "{'wrongTopicId':'e1','userId':'u1','subjectId':'e'},"
                + "{'wrongTopicId':'gone','userId':'u1','subjectId':'m','wrongCauseId':'c2','wrongDetele':1},"
                + "{'wrongTopicId':'o1','userId':'u2','subjectId':'e'},{'wrongTopicId':'o2','userId':'u2','subjectId':'e'},"
                + "{'wrongTopicId':'o3','userId':'u2','subjectId':'e'}]"));
        new WrongTopicKnowDAO(app).saveAll(rows("[{'wrongTopicIdpointId':'m1p1','wrongTopicId':'m1','pointId':'p1'},"
                + "{'wrongTopicIdpointId':'m1p2','wrongTopicId':'m1','pointId':'p2'},"
                + "{'wrongTopicIdpointId':'m2p1','wrongTopicId':'m2','pointId':'p1'},"
                + "{'wrongTopicIdpointId':'gonep2','wrongTopicId':'gone','pointId':'p2'}]",
                new TypeToken<List<WrongTopicKnowInfo>>() {}.getType()));

        // Only u1's live questions count. m1, m2 and m3 give math 3, while gone is deleted and
        // left out. e1 gives English 1, and u2's three English rows would have made it 4. Points:
        // p1 is linked from m1 and m2, giving 2, and p2 from m1 only, since gone is left out,
        // giving 1. Causes: c1 from m1 and m2 gives 2, and c2 from m3 gives 1.
        List<StatisticsInfo> stats = new WrongTopicInfo2DAO(app).queryStatistics();
        assertEquals(2, stats.size());
        StatisticsInfo math = stats.get(0);
        assertEquals("数学", math.getSubjectName());
        assertEquals(3, math.getWtCount());
        Map<String, Integer> points = new HashMap<>();
        points.put("有理数", 2);
        points.put("一元一次方程", 1);
        assertEquals(points, math.getWrongTopicMap());
        Map<String, Integer> causes = new HashMap<>();
        causes.put("计算错误", 2);
        causes.put("公式记错", 1);
        assertEquals(causes, math.getWrongCauseMap());
        assertEquals("英语", stats.get(1).getSubjectName());
        assertEquals(1, stats.get(1).getWtCount());
        assertTrue(stats.get(1).getWrongTopicMap().isEmpty());
    }

    @Test
    public void unknownSubjectIdHasNoNameAndReviewDataThatIsNoListStillEnds() {
        // An id with no subject row gives null rather than a name.
        assertNull(new SubjectInfoDAO(app).querySubjectId("none"));
        // A one-element array holds the flag, because the anonymous class can only reach
        // effectively final locals.
        boolean[] done = {false};
        WrongtopicData data = new WrongtopicData(app) {
            public void UpdataFinish() {}
            public void QueryAdeptFinish(List<WrongTopicInfo2> l) {}
            public void QueryNoAdeptFinish(List<WrongTopicInfo2> l) {}
            public void changeWrongStatusFinish() {}
            public void reviewUpdataFinish() { done[0] = true; }
        };
        // The review text is a single JSON object, not a list. The test only requires that
        // reviewUpdataFinish still gets called.
        data.reviewUpdata("{\"reviewId\":\"r1\"}");
        waitFor("the review merge to end", () -> done[0]);
    }
}
