/*
 * Collects the items under a starting item that a filter accepts. query hands a CollectingVisitor
 * to Traverser, starting from i. The visitor tests each node as it is visited and appends matches
 * to one ResultList in the order they are reached.
 */
package app.filter2;

import dom.Item;
import dom.Node;

public class ItemQuery {

    public static ResultList query(Filter f, Item i) {
        ResultList result = new ResultList();
        Traverser.traverse(new CollectingVisitor(i, result, f), i);
        return result;
    }

    private static class CollectingVisitor implements Visitor {

        private final ResultList results;
        private final Item root;
        private final Filter filter;

        public CollectingVisitor(Item rt, ResultList res, Filter f) {
            root = rt;
            results = res;
            filter = f;
        }

        @Override
        public void exitItem(Node n, int level) {
        }

        @Override
        public void visitItem(Node n, int level) {
            // Non-Item nodes are skipped, and the starting item is passed as root to every matches
            // call.
            if (n instanceof Item && filter.matches(root, (Item) n)) {
                results.add((Item) n);
            }
        }
    }
}
