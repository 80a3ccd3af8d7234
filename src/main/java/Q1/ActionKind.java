package Q1;

public enum ActionKind {
    ACTION_MANUAL,
    ACTION_LOADING
}
