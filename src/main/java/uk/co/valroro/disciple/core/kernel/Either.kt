/*
 * A sealed result type: Left holds an error and Right a value, while Failure, EitherRight and
 * Success are subclasses that fold treats as their parents.
 */
package uk.co.valroro.disciple.core.kernel

/**
 * A result that is either an error (Left, also named Failure) or a value (Right, also named
 * EitherRight and Success).
 */
sealed class Either<out L, out R> {

    open class Right<out R>(val value: R) : Either<Nothing, R>()

    class EitherRight<out R>(value: R) : Right<R>(value)

    class Success<out R>(value: R) : Right<R>(value)

    open class Left<out L>(val error: L) : Either<L, Nothing>()

    class Failure<out L>(error: L) : Left<L>(error)

    /**
     * Because the aliases subclass Left or Right, Success(5) takes the ifRight branch just as
     * Right(5) does.
     */
    fun <T> fold(ifLeft: (L) -> T, ifRight: (R) -> T): T = when (this) {
        is Left -> ifLeft(error)
        is Right -> ifRight(value)
    }

    fun <T> either(ifLeft: (L) -> T, ifRight: (R) -> T): T = fold(ifLeft, ifRight)

    fun <T> report(ifLeft: (L) -> T, ifRight: (R) -> T): T = fold(ifLeft, ifRight)
}

/**
 * A Left stops the chain: f is not called, and the error is rewrapped as a plain Left, so
 * Failure(e) comes out as Left(e).
 */
fun <L, R, R2> Either<L, R>.flatMap(f: (R) -> Either<L, R2>): Either<L, R2> = fold({ Either.Left(it) }, f)

/** The same as flatMap: the function gives the whole next result. */
fun <L, R, R2> Either<L, R>.map(f: (R) -> Either<L, R2>): Either<L, R2> = flatMap(f)

fun <L, R> Either<L, R>.forEachRight(f: (R) -> Unit) {
    fold({}, f)
}

fun <L, R> Either<L, R>.rightOrNull(): R? = fold({ null }, { it })

fun <L, R> Either<L, R>.rightOrThrow(): R = fold({ throw IllegalStateException("Either is Left: $it") }, { it })
