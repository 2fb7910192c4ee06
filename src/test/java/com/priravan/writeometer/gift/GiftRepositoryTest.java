package com.priravan.writeometer.gift;

import static org.junit.Assert.assertEquals;

import com.priravan.writeometer.AppTestCase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class GiftRepositoryTest extends AppTestCase {

  @Test
  public void listsNewestUnboughtFirstAndAffordableByNumber() {
    GiftRepository repo = new GiftRepository(context());
    List<Gift> examples = repo.getAll();
    assertEquals(3, examples.size());
    repo.insert("Cake", 2);
    repo.recordPurchase(examples.get(1).getId());   // "An episode of a TV series"
    repo.delete(examples.get(2).getId());           // "A piece of chocolate"

    assertEquals("[Cake, A cup of coffee, An episode of a TV series]", names(repo.getAll()));
    assertEquals("[A cup of coffee]", names(repo.getAffordable(1)));
    // 10 is bound as text, yet compared as a number with the cost column
    assertEquals("[Cake, A cup of coffee]", names(repo.getAffordable(10)));
    assertEquals(true, repo.getById(examples.get(1).getId()).isBought());
  }

  private static String names(List<Gift> gifts) {
    List<String> names = new ArrayList<>();
    for (Gift gift : gifts) {
      names.add(gift.getName());
    }
    return names.toString();
  }
}
