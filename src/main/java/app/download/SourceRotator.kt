package app.download

suspend fun rotateSource(scheduler: RotationBox, items: List<*>) {
    // Wraps after the last item, e.g. index 2 of 3 gives 0.
    val nextIndex = (scheduler.currentIndex() + 1) % items.size
    moveRotation(scheduler, nextIndex)
}
