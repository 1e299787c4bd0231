package backend;

final class BillRoutes {
    static void register(Router r, Store s) {
    }
}
