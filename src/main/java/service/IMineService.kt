package service

/** Served at "/mine/service". */
interface IMineService {
    /** Creates a temporary user and stores its token; blocks, call it off the main thread. */
    fun initUserTemp(): Boolean
}
