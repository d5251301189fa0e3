/*
 * Dependency-graph run for a Barrier widget. apply links the barrier's node to the edge nodes of
 * the widgets it references and to its own start and end. resolve then sets the node to the
 * extreme value of those edges plus the margin, and updateDimension copies that value onto the
 * widget. The barrier type, 0 to 3, picks the axis and edge throughout: left and right are
 * horizontal, top and bottom vertical.
 */
package com.mitavio.testsuite.ui;

public class BarrierRun extends TimingNode {

    public BarrierRun(ConstraintWidget widget) {
        super(widget);
    }

    @Override
    public void apply() {
        // Only Barrier widgets are wired; for any other widget apply does nothing. The node is
        // marked resolved before its value is known.
        if (widget instanceof Barrier) {
            node.resolved = true;
            Barrier barrier = (Barrier) this.widget;
            final int barrierType = barrier.barrierType;
            final boolean allowsGoneWidget = barrier.allowsGoneWidgets;
            switch (barrierType) {
                case 0: // left
                    node.type = DependencyNode.Type.LEFT;
                    for (int i = 0; i < barrier.count; i++) {
                        // This local widget shadows the field inside the loop body, so after the
                        // loop the barrier itself is reached as this.widget.
                        ConstraintWidget widget = barrier.widgets[i];
                        // skip gone widgets unless they are allowed
                        if (!allowsGoneWidget && widget.visibility == 8) {
                            continue;
                        }
                        // Two-way link: each referenced edge lists the barrier node as a target,
                        // and the barrier node lists the edge as a dependency, which resolve
                        // reads.
                        DependencyNode depNode = widget.horizontal.start;
                        depNode.targets.add(this.node);
                        this.node.dependencies.add(depNode);
                    }
                    // The barrier's own start and end then depend on the barrier node.
                    addDependency(this.widget.horizontal.start);
                    addDependency(this.widget.horizontal.end);
                    break;
                case 1: // right
                    node.type = DependencyNode.Type.RIGHT;
                    for (int i = 0; i < barrier.count; i++) {
                        ConstraintWidget widget = barrier.widgets[i];
                        if (!allowsGoneWidget && widget.visibility == 8) {
                            continue;
                        }
                        DependencyNode depNode = widget.horizontal.end;
                        depNode.targets.add(this.node);
                        this.node.dependencies.add(depNode);
                    }
                    addDependency(this.widget.horizontal.start);
                    addDependency(this.widget.horizontal.end);
                    break;
                case 2: // top
                    node.type = DependencyNode.Type.TOP;
                    for (int i = 0; i < barrier.count; i++) {
                        ConstraintWidget widget = barrier.widgets[i];
                        if (!allowsGoneWidget && widget.visibility == 8) {
                            continue;
                        }
                        DependencyNode depNode = widget.vertical.start;
                        depNode.targets.add(this.node);
                        this.node.dependencies.add(depNode);
                    }
                    addDependency(this.widget.vertical.start);
                    addDependency(this.widget.vertical.end);
                    break;
                case 3: // bottom
                    node.type = DependencyNode.Type.BOTTOM;
                    for (int i = 0; i < barrier.count; i++) {
                        ConstraintWidget widget = barrier.widgets[i];
                        if (!allowsGoneWidget && widget.visibility == 8) {
                            continue;
                        }
                        DependencyNode depNode = widget.vertical.end;
                        depNode.targets.add(this.node);
                        this.node.dependencies.add(depNode);
                    }
                    addDependency(this.widget.vertical.start);
                    addDependency(this.widget.vertical.end);
                    break;
            }
        }
    }

    @Override
    public void resolve(TimingElement resolver) {
        Barrier barrier = (Barrier) this.widget;
        final int type = barrier.barrierType;
        int targetValue = -1;
        int depValue = 0;
        // The loop variable shadows the field only in the body. The header still iterates the
        // barrier node's dependencies, and inside the body the barrier node is this.node.
        for (DependencyNode node : node.dependencies) {
            int nodeValue = node.value;
            if (targetValue == -1 || nodeValue < targetValue) {
                targetValue = nodeValue;
            }
            if (depValue < nodeValue) {
                depValue = nodeValue;
            }
        }
        // left and top barriers take the smallest value, the others the largest
        if (type == 0 || type == 2) {
            // Example: edge values 10, 40 and 25 with margin 4 resolve a left or top barrier to 14
            // and a right or bottom one to 44. With no dependencies the values stay -1 and 0,
            // giving margin - 1 and margin.
            this.node.resolve(targetValue + barrier.margin);
        } else {
            this.node.resolve(depValue + barrier.margin);
        }
    }

    @Override
    public boolean canResolve() {
        // Always returns false, so this run never reports itself as ready through canResolve.
        return false;
    }

    /**
     * Makes the given node depend on the barrier node: it is added to this node's targets and gets
     * the barrier node as a dependency.
     */
    public final void addDependency(DependencyNode node) {
        this.node.targets.add(node);
        node.dependencies.add(this.node);
    }

    @Override
    public void updateDimension() {
        if (widget instanceof Barrier) {
            int barrierType = ((Barrier) widget).barrierType;
            // Types 0 and 1 are horizontal, so the value goes to horizontalDimension; types 2 and
            // 3 go to verticalDimension.
            if (barrierType == 0 || barrierType == 1) {
                widget.horizontalDimension = node.value;
            } else {
                widget.verticalDimension = node.value;
            }
        }
    }

    @Override
    public void reset() {
        // Clears the resolver reference and resets the barrier node's state.
        resolver = null;
        node.reset();
    }

}
