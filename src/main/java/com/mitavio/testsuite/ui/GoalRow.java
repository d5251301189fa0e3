/*
 * Keeps the goal row of a linear solver: a constant and a list of variables ordered by id, each
 * carrying a vector of nine strengths. addVariable seeds a variable with a unit strength. addRow
 * substitutes a defining row into the goal by adding scaled copies of the pivot's strengths to
 * that row's variables. pickPivot chooses the variable whose strengths are most negative, compared
 * from index 8 down. VariableComparator acts as a shared cursor: callers set its variable field
 * before calling isNegative, isLessThan or toString, so each result depends on the variable set
 * last.
 */
package com.mitavio.testsuite.ui;

import java.util.Arrays;
import java.util.Comparator;

public class GoalRow extends SolverRow {
    /**
     * Starting array size; insertSorted doubles the arrays when they are full.
     */
    public int capacity = 128;
    public SolverVariable[] variables;
    public SolverVariable[] sortBuffer;
    public int count;
    public VariableComparator rowComparator;

    public GoalRow(SolverCache cache) {
        super(cache);
        this.variables = new SolverVariable[this.capacity];
        this.sortBuffer = new SolverVariable[this.capacity];
        this.count = 0;
        this.rowComparator = new VariableComparator(this);
    }

    @Override
    public SolverVariable pickPivot(LinearSystem system, boolean[] excluded) {
        int pivotIndex = -1;

        for (int index = 0; index < count; ++index) {
            SolverVariable candidate = this.variables[index];
            if (!excluded[candidate.id]) {
                rowComparator.variable = candidate;
                if (pivotIndex == -1) {
                    if (rowComparator.isNegative()) {
                        pivotIndex = index;
                    }
                } else if (rowComparator.isLessThan(this.variables[pivotIndex])) {
                    pivotIndex = index;
                }
            }
        }

        if (pivotIndex == -1) {
            return null;
        } else {
            return this.variables[pivotIndex];
        }
    }

    @Override
    public void reset() {
        // Clears the list and the constant only; the strengths stored on the variables stay as
        // they are.
        this.count = 0;
        this.constant = 0.0F;
    }


    @Override
    public void addRow(LinearSystem system, SolverRow row, boolean updateRows) {
        SolverVariable pivot = row.variable;
        if (pivot == null) {
            return;
        }

        SolverRow.Coefficients coefficients = row.coefficients;
        int size = coefficients.getCount();

        for (int index = 0; index < size; ++index) {
            SolverVariable entry = coefficients.getVariable(index);
            float value = coefficients.getValue(index);
            rowComparator.variable = entry;
            boolean inGoal = rowComparator.variable.inGoal;
            // for variables already in the goal: true while every strength cancels out
            boolean allZero = true;
            int strengthIndex;
            if (inGoal) {
                for (strengthIndex = 0; strengthIndex < 9; ++strengthIndex) {
                    float[] strengths = rowComparator.variable.strengths;
                    // Example: strengths[2] of 0.5 plus a pivot strength of 1.0 times a value of
                    // -0.5 gives 0.0, which counts toward removal.
                    strengths[strengthIndex] += pivot.strengths[strengthIndex] * value;
                    if (Math.abs(strengths[strengthIndex]) < 1.0E-4F) {
                        rowComparator.variable.strengths[strengthIndex] = 0.0F;
                    } else {
                        allZero = false;
                    }
                }

                if (allZero) {
                    removeVariable(rowComparator.variable);
                }
                // Cleared so that a variable already in the goal is not inserted a second time
                // below.
                allZero = false;
            } else {
                // A variable not yet in the goal has its whole strength vector overwritten, not
                // added to, and is then always inserted.
                for (strengthIndex = 0; strengthIndex < 9; ++strengthIndex) {
                    float strength = pivot.strengths[strengthIndex];
                    if (strength != 0.0F) {
                        strength *= value;
                        if (Math.abs(strength) < 1.0E-4F) {
                            strength = 0.0F;
                        }

                        rowComparator.variable.strengths[strengthIndex] = strength;
                    } else {
                        rowComparator.variable.strengths[strengthIndex] = 0.0F;
                    }
                }

                allZero = true;
            }

            if (allZero) {
                insertSorted(entry);
            }

            // The row's constant is added once for each coefficient entry, scaled by that entry's
            // value.
            constant += row.constant * value;
        }

        removeVariable(pivot);
    }

    @Override
    public void addVariable(SolverVariable variable) {
        rowComparator.variable = variable;
        Arrays.fill(variable.strengths, 0.0F);
        // Example: strengthIndex 3 gives strengths 0,0,0,1,0,0,0,0,0.
        variable.strengths[variable.strengthIndex] = 1.0F;
        insertSorted(variable);
    }

    @Override
    public boolean isEmpty() {
        return count == 0;
    }

    /**
     * Appends the variable and keeps the list in ascending id order, sorting only when the new id
     * is below the previous last one: ids 2,5 plus 3 become 2,5,3 and then sort to 2,3,5. The sort
     * runs in sortBuffer and is copied back. The variable is then flagged inGoal and told about
     * this row through addToRow.
     */
    public final void insertSorted(SolverVariable variable) {
        if (this.count + 1 > this.variables.length) {
            this.variables = Arrays.copyOf(this.variables, this.variables.length * 2);
            this.sortBuffer = Arrays.copyOf(this.variables, this.variables.length * 2);
        }

        this.variables[this.count] = variable;
        ++this.count;
        if (this.count > 1 && this.variables[this.count - 2].id > variable.id) {
            int index;
            for (index = 0; index < this.count; ++index) {
                this.sortBuffer[index] = this.variables[index];
            }

            Arrays.sort(this.sortBuffer, 0, this.count, new Comparator() {
                @Override
                public int compare(Object first, Object second) {
                    SolverVariable left = (SolverVariable) first;
                    SolverVariable right = (SolverVariable) second;
                    return left.id - right.id;
                }
            });

            for (index = 0; index < this.count; ++index) {
                this.variables[index] = this.sortBuffer[index];
            }
        }

        variable.inGoal = true;
        variable.addToRow(this);
    }

    /**
     * Shifts later entries left by one to close the gap and clears inGoal; a variable that is not
     * in the list leaves everything unchanged.
     */
    public final void removeVariable(SolverVariable variable) {
        for (int index = 0; index < count; ++index) {
            if (this.variables[index] == variable) {
                for (int shift = index; shift < this.count - 1; ++shift) {
                    this.variables[shift] = this.variables[shift + 1];
                }

                --this.count;
                variable.inGoal = false;
                return;
            }
        }

    }

    @Override
    public String toString() {
        String result = " goal -> (" + this.constant + ") : ";

        for (int index = 0; index < this.count; ++index) {
            SolverVariable variable = this.variables[index];
            this.rowComparator.variable = variable;
            result = result + this.rowComparator + " ";
        }

        return result;
    }

    public class VariableComparator {
        public SolverVariable variable;

        public VariableComparator(GoalRow owner) {
        }

        /**
         * Reports the sign of the highest-index non-zero strength; a vector of all zeros counts as
         * not negative.
         */
        public final boolean isNegative() {
            for (int index = 8; index >= 0; --index) {
                float strength = this.variable.strengths[index];
                if (strength > 0.0F) {
                    return false;
                }

                if (strength < 0.0F) {
                    return true;
                }
            }

            return false;
        }

        /**
         * Compares from index 8 down and decides at the first index where the two differ; equal
         * vectors give false.
         */
        public final boolean isLessThan(SolverVariable other) {
            for (int index = 8; index >= 0; --index) {
                float otherStrength = other.strengths[index];
                float strength = this.variable.strengths[index];
                if (strength != otherStrength) {
                    if (strength < otherStrength) {
                        return true;
                    }
                    break;
                }
            }

            return false;
        }

        @Override
        public String toString() {
            String result = "[ ";
            if (this.variable != null) {
                for (int index = 0; index < 9; ++index) {
                    result = result + this.variable.strengths[index] + " ";
                }
            }

            result = result + "] " + this.variable;
            return result;
        }
    }
}
