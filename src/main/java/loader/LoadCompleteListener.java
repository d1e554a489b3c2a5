package loader;

/** Receives a loader's results; DispatchTask type 5 hands them over. */
public interface LoadCompleteListener {
}
