package favourites

import androidx.lifecycle.Observer

/** An Observer that hands each value to a function. */
class ObserverAdapter<T>(private val onChange: (T) -> Unit, private val kind: Int = 0) : Observer<T> {

    /**
     * Every value, including a repeated one, reaches onChange.
     */
    override fun onChanged(value: T) {
        onChange(value)
    }
}
