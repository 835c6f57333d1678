/*
 * Lazily builds one instance of T from the first argument given to getInstance, using
 * double-checked locking on a volatile field. Later calls ignore their argument.
 */
package ch.belvavio.core

open class SingletonHolder<T,A>(creator: (A) -> T) {
    private var creator: ((A) -> T)? = creator
    @Volatile private var instance: T? = null

    fun getInstance(arg: A): T {
        val i = instance
        if (i != null ) {
            return i
        }
                synchronized(this) {
                    val i2 = instance
                    if (i2 != null) {
                        return i2
                    } else {
                        val created = creator!!.invoke(arg)
                        instance = created
                        // Dropping the creator lets it be garbage collected.
                        creator = null
                        return created
                    }
                }
            }
    }
