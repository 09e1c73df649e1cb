package protos;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.d2_2;

/**
 * Message holding a name and a version.
 */
public  final class NamedVersion extends
    GeneratedMessageLite<
        NamedVersion, NamedVersion.Builder> implements
    MessageLiteOrBuilder {
  private NamedVersion() {
    name_ = "";
  }
  public static final int NAME_FIELD_NUMBER = 1;
  private String name_;
  private int bitField0_;
  /**
   * @return The name.
   */
  public String getName() {
    return name_;
  }
  /**
   * @param value The name to set.
   */
  private void setName(
      String value) {
    value.getClass();

    name_ = value;
  }

  public static final int VERSION_FIELD_NUMBER = 2;
  private d2_2 version_;
  /**
   * @return The version, or the default instance if it is not set.
   */
  public d2_2 getVersion() {
    return version_ == null ? d2_2.getDefaultInstance() : version_;
  }
  /**
   * @param value The version to set.
   */
  private void setVersion(d2_2 value) {
    value.getClass();

    version_ = value;
    bitField0_ |= 0x00000001;
    }

  private static final NamedVersion DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new NamedVersion();
    GeneratedMessageLite.registerDefaultInstance(
      NamedVersion.class, DEFAULT_INSTANCE);
  }

  public static NamedVersion getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }

  private static volatile Parser<NamedVersion> PARSER;

  @Override
  protected final Object dynamicMethod(
      GeneratedMessageLite.MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new NamedVersion();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
          Object[] objects = new Object[] {
            "bitField0_",
            "name_",
            "version_",
          };
          String info =
              "\u0000\u0002\u0000\u0001\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u0208\u0002\u1009"
              + "\u0000";
          return GeneratedMessageLite.newMessageInfo(
              DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        Parser<NamedVersion> parser = PARSER;
        if (parser == null) {
          synchronized (NamedVersion.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new GeneratedMessageLite.DefaultInstanceBasedParser<NamedVersion>(
                      DEFAULT_INSTANCE);
              PARSER = parser;
            }
          }
        }
        return parser;
    }
    case GET_MEMOIZED_IS_INITIALIZED: {
      return (byte) 1;
    }
    case SET_MEMOIZED_IS_INITIALIZED: {
      return null;
    }
    }
    throw new UnsupportedOperationException();
  }


  /**
   * Builder for {@link NamedVersion}.
   */
  public static final class Builder extends
      GeneratedMessageLite.Builder<
        NamedVersion, Builder> implements
      MessageLiteOrBuilder {
    private Builder() {
      super(DEFAULT_INSTANCE);
    }


    /**
     * @param value The name to set.
     * @return This builder for chaining.
     */
    public Builder setName(
        String value) {
      copyOnWrite();
      instance.setName(value);
      return this;
    }


    /**
     * @param value The version to set.
     * @return This builder for chaining.
     */
    public Builder setVersion(d2_2 value) {
      copyOnWrite();
      instance.setVersion(value);
      return this;
      }
  }

}
