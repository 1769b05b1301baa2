/*
 * One call with no arguments or result; any reload the tab needs happens inside refresh.
 */
package service

/** The tab at "/module_task/index": refreshed each time it is selected. */
interface ITaskFragment {
    fun refresh()
}
