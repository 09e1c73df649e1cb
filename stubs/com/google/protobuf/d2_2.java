// Stand-in for the library message that protos.NamedVersion holds as its version field. No
// served package has it; this is a plain protobuf-lite message with no fields of its own.
package com.google.protobuf;

public final class d2_2 extends GeneratedMessageLite<d2_2, d2_2.Builder>
    implements MessageLiteOrBuilder {
  private static final d2_2 DEFAULT_INSTANCE;

  static {
    DEFAULT_INSTANCE = new d2_2();
    GeneratedMessageLite.registerDefaultInstance(d2_2.class, DEFAULT_INSTANCE);
  }

  private d2_2() {}

  public static d2_2 getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile Parser<d2_2> PARSER;

  @Override
  protected final Object dynamicMethod(
      GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE:
        return new d2_2();
      case NEW_BUILDER:
        return new Builder();
      case BUILD_MESSAGE_INFO:
        return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0000", null);
      case GET_DEFAULT_INSTANCE:
        return DEFAULT_INSTANCE;
      case GET_PARSER:
        Parser<d2_2> parser = PARSER;
        if (parser == null) {
          synchronized (d2_2.class) {
            parser = PARSER;
            if (parser == null) {
              parser = new GeneratedMessageLite.DefaultInstanceBasedParser<d2_2>(DEFAULT_INSTANCE);
              PARSER = parser;
            }
          }
        }
        return parser;
      case GET_MEMOIZED_IS_INITIALIZED:
        return (byte) 1;
      case SET_MEMOIZED_IS_INITIALIZED:
        return null;
    }
    throw new UnsupportedOperationException();
  }

  public static final class Builder extends GeneratedMessageLite.Builder<d2_2, Builder>
      implements MessageLiteOrBuilder {
    private Builder() {
      super(DEFAULT_INSTANCE);
    }
  }
}
