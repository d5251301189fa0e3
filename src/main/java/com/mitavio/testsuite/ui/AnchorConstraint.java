/*
 * Positions a barrier-like widget within a dependency-graph layout pass. The widget must be a
 * BarrierHolder. apply links the single start node to the parent container's start or end on the
 * axis picked by orientation, with a margin. It then links that node to both ends of the widget's
 * own run. update resolves the node from its first parent times scaleFactor, and applyToWidget
 * writes it to drawX or drawY.
 */
package com.mitavio.testsuite.ui;

public class AnchorConstraint extends WidgetRun {
    /**
     * Both runs are updated before the orientation is read from the widget.
     */
    public AnchorConstraint(ConstraintWidget constraintWidget) {
        super(constraintWidget);

        constraintWidget.horizontalRun.update();
        constraintWidget.verticalRun.update();

        BarrierHolder holder = (BarrierHolder) constraintWidget;
        this.orientation = holder.orientation;//这里要拷贝一个barrier.orientation
    }

    @Override
    public boolean isDependent() {
        return false;
    }

    @Override
    public void update(TimingElement element) {
        if (!start.valid) {
            return;
        }

        if (start.resolved) {
            return;
        }

        // apply must have run first: it adds the parent node this reads.
        final DependencyNode anchor = start.parents.get(0);

        BarrierHolder holder = (BarrierHolder) widget;

        // Adding 0.5 before truncating rounds non-negative values: anchor 101 with scale 0.5 gives
        // 50.5 + 0.5 = 51.
        int scale = (int) (anchor.value * holder.scaleFactor + 0.5f);

        start.resolve(scale);
    }

    @Override
    public void update() {
        start.resolve();
    }

    @Override
    public void apply() {
        final ConstraintWidget holder = this.widget;

        BarrierHolder barrier = (BarrierHolder) holder;

        final int left = barrier.marginStart;
        final int right = barrier.marginEnd;

        // Orientation 1 means the horizontal axis; any other value means vertical.
        if (barrier.orientation == 1) {
            if (left != -1) {
                start.parents.add(holder.parentContainer.horizontalRun.start);//注入父类的start依赖到自己的start
                holder.parentContainer.horizontalRun.start.dependents.add(start);//父类的start派出自己
                start.margin = left;
            } else if (right != -1) {
                start.parents.add(holder.parentContainer.horizontalRun.end);//注入父类的end依赖到自己的开始
                holder.parentContainer.horizontalRun.end.dependents.add(start);//父类的end派出自己
                start.margin = -right;
            } else {
                start.fixed = true;
                start.parents.add(holder.parentContainer.horizontalRun.end);
                holder.parentContainer.horizontalRun.end.dependents.add(start);
            }

            linkTo(holder.horizontalRun.start);//注入自己的start到run的开始
            linkTo(holder.horizontalRun.end);
        } else {
            if (left != -1) {
                //上
                start.parents.add(holder.parentContainer.verticalRun.start);//注入自己 开始 到 父级的开始依赖
                holder.parentContainer.verticalRun.start.dependents.add(start);//把自己的开始派发出去
                start.margin = left;
            } else if (right != -1) {
                //下
                start.parents.add(holder.parentContainer.verticalRun.end);//注入父级结尾依赖到自己
                holder.parentContainer.verticalRun.end.dependents.add(start);//派发出自己的开始
                start.margin = -right;
            } else {
                start.fixed = true;
                start.parents.add(holder.parentContainer.verticalRun.end);//注入父级结尾依赖到自己的开始
                holder.parentContainer.verticalRun.end.dependents.add(start);//派发出自己的开始
            }

            linkTo(holder.verticalRun.start);
            linkTo(holder.verticalRun.end);
        }
    }

    public final void linkTo(DependencyNode end) {
        start.dependents.add(end);//把自己的开始 派发到 run的开始或者结尾
        end.parents.add(start);
    }

    @Override
    public void applyToWidget() {
        ConstraintWidget holder = (ConstraintWidget) this.widget;

        if (((BarrierHolder) holder).orientation == 1) {
            holder.drawX = start.value;
        } else {
            holder.drawY = start.value;
        }
    }
}
