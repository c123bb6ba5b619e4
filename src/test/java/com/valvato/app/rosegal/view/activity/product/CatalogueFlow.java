/*
 * Builds the data for the catalogue tests and reads the goods list that a screen shows.
 * startServer must run before any screen opens, normally from a test class's @BeforeClass: it
 * writes an extended copy of the seed data and restarts the server on that file. goodsList finds a
 * screen's first RecyclerView, and goodsIds reads goods ids straight from its adapter. Tests can
 * therefore compare ids instead of drawn text.
 */
package com.valvato.app.rosegal.view.activity.product;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.valvato.app.rosegal.bean.product.GoodsBean;
import com.valvato.library.recyclerview.adapter.BaseRecyclerAdapter;

import host.AppHost;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** Steps the catalogue job tests share: the server with a third category level, the looper, started screens, goods shown. */
public final class CatalogueFlow {

    private CatalogueFlow() {
    }

    /**
     * The seed data plus "Maxi Dresses" (111) under Dresses with 22 goods, so a category has a lower level and two pages,
     * and "Party Dresses" (112) with its own children, Cocktail (1121) and Gala (1122), a fourth level.
     */
    public static void startServer() throws Exception {
        // A relative path, so the tests have to run with the project root as the working
        // directory.
        String data = new String(Files.readAllBytes(Paths.get("stubs/server/shopserver/data.json")));
        StringBuilder goods = new StringBuilder("\"goods\": [\n");
        // Ids run 2100 to 2121, prices 40 to 61 and sort values 100 to 121. For i = 21 the entry
        // is goods_id 2121, price 61, sort 121. Every entry ends in a comma because it is spliced
        // in front of the seed's first goods.
        for (int i = 0; i < 22; i++) {
            goods.append("{\"goods_id\": \"").append(2100 + i).append("\", \"name\": \"Maxi Dress ").append(i)
                    .append("\", \"cat_id\": 111, \"color\": \"Red\", \"size\": \"S\", \"price\": ").append(40 + i)
                    .append(", \"market\": 80, \"stock\": 5, \"sort\": ").append(100 + i).append("},\n");
        }
        // Both splices match the array's opening text exactly, newline included. If the seed's
        // formatting differs, replace changes nothing, and the server starts on the unchanged seed
        // data.
        data = data.replace("\"goods\": [\n", goods).replace("\"categories\": [\n",
                "\"categories\": [\n{\"cat_id\": 111, \"parent_id\": 11, \"name\": \"Maxi Dresses\", \"sort\": 1, \"rgb\": \"f06292\"},\n"
                + "{\"cat_id\": 112, \"parent_id\": 11, \"name\": \"Party Dresses\", \"sort\": 2, \"rgb\": \"ba68c8\"},\n"
                + "{\"cat_id\": 1121, \"parent_id\": 112, \"name\": \"Cocktail\", \"sort\": 1, \"rgb\": \"9575cd\"},\n"
                + "{\"cat_id\": 1122, \"parent_id\": 112, \"name\": \"Gala\", \"sort\": 2, \"rgb\": \"7986cb\"},\n");
        // Creates target if the build has not, then overwrites the data file on every call.
        Files.createDirectories(Paths.get("target"));
        Files.write(Paths.get("target/catalogue-data.json"), data.getBytes());
        AppHost.startServer("target/catalogue-data.json");
    }

    public static RecyclerView goodsList(View view) {
        // Depth-first search where the first RecyclerView in child order wins, so on a screen with
        // several lists the earliest one is returned.
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        // A view that is not a ViewGroup fails the loop condition at once, and the method returns
        // null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = goodsList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The goods_ids the screen's goods list holds, in order. */
    public static List<String> goodsIds(Activity screen) {
        // Throws NullPointerException when the screen has no RecyclerView, and ClassCastException
        // when the adapter or an item has another type.
        BaseRecyclerAdapter<?> adapter = (BaseRecyclerAdapter<?>) goodsList(screen.getWindow().getDecorView()).getAdapter();
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ids.add(((GoodsBean) adapter.getItem(i)).getGoodsId());
        }
        return ids;
    }
}
