/*
 * Server response that adds a list of strategies to the base status and message; toString
 * serializes the whole object, list included, as JSON.
 */
package com.valvozo.wentianji.bean;

import com.valvozo.wentianji.util.json.JsonManager;

import java.util.ArrayList;

public class StrategyListResult extends BaseResult {
    
    private ArrayList<Strategy> strategyList;

    public ArrayList<Strategy> getStrategyList() {
        return strategyList;
    }

    public void setStrategyList(ArrayList<Strategy> strategyList) {
        this.strategyList = strategyList;
    }

    @Override
    public String toString() {
        return JsonManager.getInstance().serialize(this);
    }
}
