/*
 * Stores a novel with two alarms through NovelDao and reads it back, checking the goals, deadline,
 * starting count, combined alarm days and active count.
 */
package com.priravan.writeometer.novel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.priravan.writeometer.AppTestCase;
import com.priravan.writeometer.alarm.Alarm;
import com.priravan.writeometer.data.NovelDatabaseHelper;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.junit.Test;

import java.util.Arrays;

public class NovelDaoTest extends AppTestCase {
  @Test
  public void insertsNovelWithAlarmsAndReadsItBack() {
    // Here the DAO is built from the helper instance instead of from a context.
    NovelDao dao = new NovelDao(NovelDatabaseHelper.getInstance(context()));
    LocalDate deadline = new LocalDate().plusDays(30);
    NovelSettings settings = NovelSettings.defaultBuilder().setTitle("Moby")
        .setDailyGoal(1000).setTotalGoal(50000).setDeadline(deadline).build();
    Alarm monday = new Alarm(true, new LocalTime(9, 30), 1, -1, -1);
    // Day bits combine with OR: 32 | 64 = 96, so the novel's alarm days must come to 1 | 96 = 97.
    Alarm weekend = new Alarm(true, new LocalTime(18, 0), 32 | 64, -1, -1);

    // 1200 is the starting count given at creation.
    long id = dao.insertNovel(settings, 1200, Arrays.asList(monday, weekend), CountUnit.defaultUnit());

    Novel novel = dao.getNovel(id);
    assertEquals("Moby", novel.getSettings().getTitle());
    assertEquals(1000, novel.getDailyGoal());
    assertEquals(50000, novel.getTotalGoal());
    assertEquals(deadline, novel.getDeadline());
    assertEquals(1200, novel.getTotalCount()); // the first entry counts toward progress
    assertEquals(0, novel.getTodayCount());      // but not toward today's count
    assertEquals(1 | 32 | 64, novel.getAlarmDays());
    assertTrue(novel.getSettings().isAlarmsOn());
    // With only this novel stored, the active count is 1.
    assertEquals(1, dao.countActive());
  }
}
