/*
 * Stand-in for the internals of the constraint solver (the public androidx constraintlayout-core,
 * renamed) that the dead solver fragments of com.mitavio.testsuite.ui name: GoalRow,
 * SlackCalculator, AnchorConstraint, BarrierRun, WidgetState, SolverCache, ObjectPool and the
 * chain and group methods of TestSuiteManager. No served class has these names and members, and
 * nothing calls that code: these plain holders only let it compile.
 */
package com.mitavio.testsuite.ui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ConstraintWidget {
    enum DimensionBehaviour { FIXED, WRAP_CONTENT, MATCH_CONSTRAINT, MATCH_PARENT }

    int horizontalGroupId = -1, verticalGroupId = -1, visibility, matchDefaultWidth, matchDefaultHeight;
    int horizontalChainStyle, verticalChainStyle, drawX, drawY, horizontalDimension, verticalDimension;
    float horizontalBiasPercent = 0.5f, verticalBiasPercent = 0.5f;
    final WidgetAnchor leftAnchor = new WidgetAnchor(this), topAnchor = new WidgetAnchor(this);
    final WidgetAnchor rightAnchor = new WidgetAnchor(this), bottomAnchor = new WidgetAnchor(this);
    final WidgetAnchor baselineAnchor = new WidgetAnchor(this), centerAnchor = new WidgetAnchor(this);
    final WidgetAnchor[] anchors = {leftAnchor, rightAnchor, topAnchor, bottomAnchor, baselineAnchor, centerAnchor};
    final ConstraintWidget[] nextChainWidgets = new ConstraintWidget[2];
    final ConstraintWidget[] nextMatchConstraintsWidgets = new ConstraintWidget[2];
    final DimensionBehaviour[] dimensionBehaviours = {DimensionBehaviour.FIXED, DimensionBehaviour.FIXED};
    final int[] matchConstraintDefaults = new int[2];
    final float[] weights = {-1, -1};
    final boolean[] terminalWidgets = {true, true};
    WidgetRun horizontalRun, verticalRun;
    TimingNode horizontal, vertical;
    ConstraintWidget parentContainer;

    DimensionBehaviour getDimensionBehaviour(int orientation) {
        return dimensionBehaviours[orientation];
    }

    /**
     * Gives the stored size even when visibility marks the widget gone. constraintlayout-core's
     * ConstraintWidget.getWidth and getHeight return 0 for a GONE widget.
     */
    int getWidth() {
        return horizontalDimension;
    }

    int getHeight() {
        return verticalDimension;
    }
}

class WidgetContainer extends ConstraintWidget {
    int horizontalChainsSize, verticalChainsSize;
    WidgetChain[] horizontalChainsArray = new WidgetChain[4], verticalChainsArray = new WidgetChain[4];
}

class GuidelineHolder extends ConstraintWidget {
    int childCount;
    ConstraintWidget[] children = new ConstraintWidget[4];
}

class BarrierHolder extends ConstraintWidget {
    int barrierType, orientation, marginStart = -1, marginEnd = -1;
    float scaleFactor;
    WidgetAnchor helper = new WidgetAnchor(this);
}

class Barrier extends ConstraintWidget {
    int barrierType, count, margin;
    boolean allowsGoneWidgets = true;
    ConstraintWidget[] widgets = new ConstraintWidget[4];
}

class WidgetGroup {
    static int count;
    final int id = count++;
    final int orientation;
    final ArrayList<ConstraintWidget> widgets = new ArrayList<>();

    WidgetGroup(int orientation) {
        this.orientation = orientation;
    }

    boolean add(ConstraintWidget widget) {
        if (widgets.contains(widget)) return false;
        return widgets.add(widget);
    }

    void moveTo(int orientation, WidgetGroup group) {
        for (ConstraintWidget widget : widgets) {
            group.add(widget);
            if (orientation == 0) widget.horizontalGroupId = group.id;
            else widget.verticalGroupId = group.id;
        }
    }
}

class WidgetChain {
    boolean defined, isRtl, hasUndefinedWeights, hasDefinedWeights, hasComplexMatchWeights;
    int orientation, widgetsCount, visibleWidgets, widgetsMatchCount, totalSize, totalMargins;
    float totalWeight;
    ConstraintWidget first, last, head, firstVisibleWidget, lastVisibleWidget;
    ConstraintWidget firstMatchConstraintWidget, lastMatchConstraintWidget;
    ArrayList<ConstraintWidget> weightedMatchConstraintsWidgets;
}

class WidgetAnchor {
    final ConstraintWidget owner;
    WidgetAnchor target;
    int margin;
    EquationVariable variable = new EquationVariable();

    WidgetAnchor(ConstraintWidget owner) {
        this.owner = owner;
    }

    int getMargin() {
        return margin;
    }

    /** The widget this anchor is connected to joins the group too. */
    void applyToGroup(int orientation, ArrayList<WidgetGroup> groups, WidgetGroup group) {
        if (target != null) TestSuiteManager.applyChainGroup(target.owner, orientation, groups, group);
    }
}

class EquationVariable {
}

class EquationRow {
    float constant;
    final Map<EquationVariable, Float> terms = new HashMap<>();
}

/** Collects the rows that the equations make. */
class EquationSystem {
    final List<EquationRow> rows = new ArrayList<>();

    EquationRow createRow() {
        return new EquationRow();
    }

    void addConstraint(EquationRow row) {
        rows.add(row);
    }

    EquationRow row(EquationVariable a, EquationVariable b, int margin) {
        EquationRow row = createRow();
        row.terms.put(a, 1f);
        row.terms.put(b, -1f);
        row.constant = margin;
        addConstraint(row);
        return row;
    }

    void addGreaterThan(EquationVariable a, EquationVariable b, int margin, int strength) {
        row(a, b, margin);
    }

    void addEquality(EquationVariable a, EquationVariable b, int margin, int strength) {
        row(a, b, margin);
    }

    void addLowerThan(EquationVariable a, EquationVariable b, int margin, int strength) {
        row(a, b, margin);
    }

    void addCentering(EquationVariable a, EquationVariable b, int m1, float bias, EquationVariable c,
                      EquationVariable d, int m2, int strength) {
        row(a, b, m1);
        row(c, d, m2);
    }
}

class LinearSystem {
}

class SolverVariable {
    int id, strengthIndex;
    boolean inGoal;
    final float[] strengths = new float[9];
    final List<SolverRow> rows = new ArrayList<>();

    void addToRow(SolverRow row) {
        rows.add(row);
    }
}

class SolverRow {
    float constant;
    SolverVariable variable;
    final Coefficients coefficients = new Coefficients();

    SolverRow(SolverCache cache) {
    }

    SolverVariable pickPivot(LinearSystem system, boolean[] excluded) {
        return null;
    }

    void reset() {
        constant = 0;
        coefficients.variables.clear();
        coefficients.values.clear();
    }

    void addRow(LinearSystem system, SolverRow row, boolean updateRows) {
    }

    void addVariable(SolverVariable variable) {
        coefficients.variables.add(variable);
        coefficients.values.add(1f);
    }

    boolean isEmpty() {
        return coefficients.variables.isEmpty();
    }

    static class Coefficients {
        final List<SolverVariable> variables = new ArrayList<>();
        final List<Float> values = new ArrayList<>();

        int getCount() {
            return variables.size();
        }

        SolverVariable getVariable(int index) {
            return variables.get(index);
        }

        float getValue(int index) {
            return values.get(index);
        }
    }
}

interface TimingElement {
}

class DependencyNode implements TimingElement {
    enum Type { LEFT, RIGHT, TOP, BOTTOM }

    TimingNode run;
    Type type;
    final List<DependencyNode> dependencies = new ArrayList<>(), targets = new ArrayList<>();
    final List<DependencyNode> parents = new ArrayList<>(), dependents = new ArrayList<>();
    int margin, value;
    boolean valid = true, resolved, fixed;

    void resolve(int value) {
        // A second call overwrites the value, and no dependency is told. constraintlayout-core's
        // DependencyNode.resolve returns at once when already resolved; otherwise it sets the
        // value and updates each of its dependencies.
        this.value = value;
        resolved = true;
    }

    /** Resolves from the first resolved parent, at its value plus the margin. */
    void resolve() {
        for (DependencyNode parent : parents) {
            if (parent.resolved) {
                resolve(parent.value + margin);
                return;
            }
        }
    }

    void reset() {
        // Keeps the dependency and target lists, which constraintlayout-core's
        // DependencyNode.reset also clears.
        resolved = false;
        value = 0;
    }
}

class TimingNode {
    ConstraintWidget widget;
    DependencyNode node = new DependencyNode(), start = new DependencyNode(), end = new DependencyNode();
    TimingElement resolver;

    TimingNode(ConstraintWidget widget) {
        this.widget = widget;
        node.run = start.run = end.run = this;
    }

    long getDimension() {
        return end.value - start.value;
    }

    void apply() {
    }

    void resolve(TimingElement element) {
    }

    boolean canResolve() {
        return true;
    }

    void updateDimension() {
    }

    void reset() {
        node.reset();
    }
}

class WidgetRun {
    int orientation;
    ConstraintWidget widget;
    DependencyNode start = new DependencyNode(), end = new DependencyNode();

    WidgetRun(ConstraintWidget widget) {
        this.widget = widget;
    }

    boolean isDependent() {
        return true;
    }

    void update(TimingElement element) {
    }

    void update() {
    }

    void apply() {
    }

    void applyToWidget() {
    }
}
