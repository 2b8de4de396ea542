/*
 * Shared state for range goals: min, max and selected values, each in Mgdl and Mmol fields, plus a
 * goal date.
 */
package com.zenrabex.wellbing.model.setgoal;

public class BaseBgGoal {
    protected float minValueInMgdl;
    protected float minValueInMmol;
    protected float maxValueInMgdl;
    protected float maxValueInMmol;
    protected float selectedValueInMgdl;
    protected float selectedValueInMmol;
    protected long setGoalDate;


}
