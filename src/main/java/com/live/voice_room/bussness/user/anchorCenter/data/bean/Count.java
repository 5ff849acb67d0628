/*
 * Plain holder for the anchor-center statistics that CenterApi.income_my_count asks ApiRealCall to
 * map into Count. Most amounts are kept as strings, so callers must parse them before doing
 * arithmetic. exchangeSwitch, cashPwd and settledDiamonds are numeric. Every getter and setter
 * reads or writes its field directly, with no checks or conversion.
 */
package com.live.voice_room.bussness.user.anchorCenter.data.bean;

/**
 * Fields have package access, so classes in this bean package can reach them directly without the
 * accessors.
 */
public class Count {

    /**
     * These nine strings default to null until a value is assigned, unlike the four below them.
     */
    String thisMonthIncome;//本月收入
    String thisMonthFlow;//本月流水
    String historyIncome;//历史收入
    String withdrawableOverAmount;//可提现余额
    String moneyUnit;//货币单位
    String moneyCurrency;//货币符号
    String historyDiamondTotal;//历史钻石总收益
    String thisDiamondTotal;//本月钻石金额
    String withdrawableDiamond;//最大可兑换钻石金额
    /**
     * Held as a long; no code here limits it to the documented 0 or 1.
     */
    long exchangeSwitch;//是否可兑换 0不可以，1可以
    /**
     * These four start as empty strings, so their getters return "" rather than null unless a
     * setter or the mapper assigns null.
     */
    String historyTotalDiamond = "";//总钻石
    String thisMonthDiamond = "";//月收益
    String withdrawableOverDiamond = "";//月可兑换余额
    String sumExchangeThisMonth = "";//当前月兑换钻石余额汇总
    /**
     * Starts at zero and is only stored and returned here.
     */
    int cashPwd = 0;
    /**
     * Numeric count that defaults to zero, unlike the string diamond totals above.
     */
    long settledDiamonds = 0;

    public String getHistoryIncome() {
        return historyIncome;
    }

    public void setHistoryIncome(String historyIncome) {
        this.historyIncome = historyIncome;
    }

    public String getThisMonthIncome() {
        return thisMonthIncome;
    }

    public void setThisMonthIncome(String thisMonthIncome) {
        this.thisMonthIncome = thisMonthIncome;
    }

    public String getWithdrawableOverAmount() {
        return withdrawableOverAmount;
    }

    public void setWithdrawableOverAmount(String withdrawableOverAmount) {
        this.withdrawableOverAmount = withdrawableOverAmount;
    }

    public String getThisMonthFlow() {
        return thisMonthFlow;
    }

    public void setThisMonthFlow(String thisMonthFlow) {
        this.thisMonthFlow = thisMonthFlow;
    }

    public String getMoneyUnit() {
        return moneyUnit;
    }

    public void setMoneyUnit(String moneyUnit) {
        this.moneyUnit = moneyUnit;
    }

    public String getMoneyCurrency() {
        return moneyCurrency;
    }

    public void setMoneyCurrency(String moneyCurrency) {
        this.moneyCurrency = moneyCurrency;
    }

    public String getHistoryDiamondTotal() {
        return historyDiamondTotal;
    }

    public String getThisDiamondTotal() {
        return thisDiamondTotal;
    }

    public String getWithdrawableDiamond() {
        return withdrawableDiamond;
    }

    public void setHistoryDiamondTotal(String historyDiamondTotal) {
        this.historyDiamondTotal = historyDiamondTotal;
    }

    public void setThisDiamondTotal(String thisDiamondTotal) {
        this.thisDiamondTotal = thisDiamondTotal;
    }

    public void setWithdrawableDiamond(String withdrawableDiamond) {
        this.withdrawableDiamond = withdrawableDiamond;
    }

    /**
     * Returns the raw value unchanged; callers compare it against 1 themselves to decide whether
     * exchange is allowed.
     */
    public long getExchangeSwitch() {
        return exchangeSwitch;
    }

    public void setExchangeSwitch(long exchangeSwitch) {
        this.exchangeSwitch = exchangeSwitch;
    }

    /**
     * Returns "" when nothing has been assigned, so a text view can show it without a null check.
     */
    public String getHistoryTotalDiamond() {
        return historyTotalDiamond;
    }

    public void setHistoryTotalDiamond(String historyTotalDiamond) {
        this.historyTotalDiamond = historyTotalDiamond;
    }

    public String getThisMonthDiamond() {
        return thisMonthDiamond;
    }

    public void setThisMonthDiamond(String thisMonthDiamond) {
        this.thisMonthDiamond = thisMonthDiamond;
    }

    public String getWithdrawableOverDiamond() {
        return withdrawableOverDiamond;
    }

    public void setWithdrawableOverDiamond(String withdrawableOverDiamond) {
        this.withdrawableOverDiamond = withdrawableOverDiamond;
    }

    /**
     * Like the other string totals, this value must be parsed before it can be summed or compared
     * numerically.
     */
    public String getSumExchangeThisMonth() {
        return sumExchangeThisMonth;
    }

    public void setSumExchangeThisMonth(String sumExchangeThisMonth) {
        this.sumExchangeThisMonth = sumExchangeThisMonth;
    }

    public int getCashPwd() {
        return cashPwd;
    }

    public void setCashPwd(int cashPwd) {
        this.cashPwd = cashPwd;
    }

    public long getSettledDiamonds() {
        return settledDiamonds;
    }

    public void setSettledDiamonds(long settledDiamonds) {
        this.settledDiamonds = settledDiamonds;
    }
}
