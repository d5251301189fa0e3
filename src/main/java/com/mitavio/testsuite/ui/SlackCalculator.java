/*
 * Walks dependency graphs of timing nodes to find the earliest and latest offsets reachable from a
 * node. computeMinTime and computeMaxTime recurse through DependencyNode dependencies that belong
 * to a different run, adding each margin to the offset, and they cross a run from end to start or
 * from start to end by its dimension. BarrierRun nodes stop the walk. instanceCount counts
 * constructions across all instances.
 */
package com.mitavio.testsuite.ui;

import java.util.ArrayList;

public class SlackCalculator {
    public boolean visited;
    public TimingNode node = null;
    public ArrayList<TimingNode> children = new ArrayList<>();
    public static int instanceCount = 0;

    public SlackCalculator(TimingNode node, int index) {
        ++instanceCount;
        this.node = node;
    }

    /**
     * Example: called on a run's end with offset 0, dimension 100 and start margin 8, it recurses
     * into start at -100 and also considers -108, so the result is at most -108.
     */
    public final long computeMinTime(DependencyNode dependencyNode, long offset) {
        TimingNode run = dependencyNode.run;
        if (run instanceof BarrierRun) {
            return offset;
        } else {
            int size = dependencyNode.dependencies.size();
            long result = offset;

            for (int i = 0; i < size; ++i) {
                TimingElement element = (TimingElement) dependencyNode.dependencies.get(i);
                if (element instanceof DependencyNode) {
                    DependencyNode dependency = (DependencyNode) element;
                    if (dependency.run != run) {
                        result = Math.min(result, this.computeMinTime(dependency, dependency.margin + offset));
                    }
                }
            }

            if (dependencyNode == run.end) {
                long dimension = run.getDimension();
                long startOffset = offset - dimension;
                result = Math.min(result, this.computeMinTime(run.start, startOffset));
                result = Math.min(result, startOffset - run.start.margin);
            }

            return result;
        }
    }

    /**
     * Mirror of computeMinTime: called on a run's start with offset 0, dimension 100 and end
     * margin 8, it recurses into end at 100 and also considers 92.
     */
    public final long computeMaxTime(DependencyNode dependencyNode, long offset) {
        TimingNode run = dependencyNode.run;
        if (run instanceof BarrierRun) {
            return offset;
        } else {
            int size = dependencyNode.dependencies.size();
            long result = offset;

            for (int i = 0; i < size; ++i) {
                TimingElement element = (TimingElement) dependencyNode.dependencies.get(i);
                if (element instanceof DependencyNode) {
                    DependencyNode dependency = (DependencyNode) element;
                    if (dependency.run != run) {
                        result = Math.max(result, this.computeMaxTime(dependency, dependency.margin + offset));
                    }
                }
            }

            if (dependencyNode == run.start) {
                long dimension = run.getDimension();
                long endOffset = offset + dimension;
                result = Math.max(result, this.computeMaxTime(run.end, endOffset));
                result = Math.max(result, endOffset - run.end.margin);
            }

            return result;
        }
    }
}
